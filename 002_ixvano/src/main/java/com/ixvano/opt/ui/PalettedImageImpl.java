/*
 * Wraps a natively decoded paletted image and keeps it linked both ways with a Palette.
 * createPalettedImage builds the image from bytes, copies the native colour table into a new
 * Palette and points that Palette back at the image. setPalette moves ownership to the given
 * Palette and pushes its colours to native code, so later Palette.setEntry calls reach this image.
 */
package com.ixvano.opt.ui;

class PalettedImageImpl extends PalettedImage {

/******** Finalizer **********************************************************/
    private Object finalizer;
/******** Constructor ********************************************************/
    
    protected PalettedImageImpl() {
    }

    public int getWidth() {
		return getWidth0();
	}

	public int getHeight() {
		return getHeight0();
	}

	public static PalettedImage createPalettedImage(byte[] data) {
		PalettedImageImpl p = (PalettedImageImpl)instantiate(data);
		p.palette	=	new Palette(p.getPalette0());
		p.palette.palImage = p;
		return p;
	}
	
	private static native PalettedImage instantiate(byte[] data);

	public void setPalette(Palette pal) {
		if (pal==null){
			throw new NullPointerException();
		}
		// Unlinking the previous palette stops its later edits from re-applying to this image.
		palette.palImage=null;
		palette = pal;
		palette.palImage=this;
		setPalette0(pal.colorTable);
	}
	
	private native int getColors0();
		
	private native void setPalette0(int[] colors);
	
	private native int[] getPalette0();
	
	public Palette getPalette() {
		return palette;
	}	
	
	public void dispose() {
		dispose0();
	}
	
	private native int getWidth0();
	private native int getHeight0();
	private native void dispose0();

	private Palette palette;
}
