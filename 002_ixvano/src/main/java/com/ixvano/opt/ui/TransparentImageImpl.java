/*
 * Wraps a native image that can have one transparent colour. The Java side stores the chosen
 * colour and an enable flag. It passes the colour to native code only while enabled, and sends -1
 * otherwise.
 */
package com.ixvano.opt.ui;

import com.ixvano.ui.Image;
import com.ixvano.ui.UIException;

class TransparentImageImpl extends TransparentImage {

/******** Finalizer **********************************************************/
    private Object finalizer;
/******** Constructor ********************************************************/
    /**
     * Hidden constructor
     */
    protected TransparentImageImpl() {
    }
    
	/**
	 * -1 is what native code receives when no transparency applies.
	 */
	int		transparentColor=-1;
	boolean	transFlag=false;
		
	public int getWidth() {
		return getWidth0();
	}

	public int getHeight() {
		return getHeight0();
	}

	public static TransparentImage createTransparentImage( Image image) {
		TransparentImage ti=null;
		
		// These image kinds are rejected with status 4 before native code sees them.
		if( image instanceof PalettedImage ||
			image instanceof TransparentImage ||
			image instanceof StereoImage )
			throw new UIException(4, "Unsupported image type");

		try {
			ti = instantiate( image);
		} catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
			  case 2:
			  	throw new UIException(2);
			  case 4:
				throw new UIException(4, 
					"Unsupported image type");
			  // Other statuses are swallowed, so the method then returns null.
			  default:
				break;
			}
		}
		
		return ti;
	}

	private static native TransparentImage instantiate( Image image);

	public void setTransparentEnabled(boolean enableFlag) {
		transFlag=enableFlag;
		
		// Re-enabling resends the stored colour. For example, setTransparentColor(0x00FF00) while
		// disabled is only stored until setTransparentEnabled(true) sends it.
		if( transFlag)
			setTransparentColor0(transparentColor);
		else
			setTransparentColor0(-1);
	}		
	
	public void setTransparentColor(int transColor) {
		// Colours need a zero top byte, which also rules out passing -1 here.
		if((transColor&0xff000000)!=0)
			throw new IllegalArgumentException("Invalid color");
		
		transparentColor=transColor;
		
		if(transFlag) setTransparentColor0(transparentColor);
	}		

	private native void setTransparentColor0(int transColor);
	
	public void dispose() {
		dispose0();
	}
	
	private native int getWidth0();
	private native int getHeight0();
	private native void dispose0();		
}
