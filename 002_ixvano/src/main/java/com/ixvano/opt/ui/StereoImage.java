package com.ixvano.opt.ui;

import com.ixvano.ui.Graphics;
import com.ixvano.ui.Image;
import com.ixvano.ui.UIException;

public class StereoImage extends Image {

/******** Finalizer **********************************************************/
    private Object finalizer;
/******** Constructor ********************************************************/
    /**
     * Hidden constructor
     */
    protected StereoImage() {
    }
    
	/**
	 * Each create method overwrites this with its latest result; it holds only the most recent
	 * stereo image.
	 */
	private static StereoImage sImg = null;
	private static Image Img3D = null;
	private static Image currentImage = null;

	/**
	 * Generate a stereo image from a normal (two dimensional) image.
	 * The height/width of the stereo image shall be same as
	 * those of the specified source image.
	 * It can be regarded that the right-side images are the same as the
	 * left-side images.
	 * @param img The source image
	 */
	public static StereoImage createStereoImage(Image img) {
		if (img==null){
			throw new NullPointerException();
		}
		// Status 1, 2 and 4 are rethrown with fixed messages; any other status, or any other
		// exception, makes the method return null instead of throwing.
		try {
			checkImage(img);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
			  case 2:
			  	throw new UIException(2);
			  case 4:
				throw new UIException(4, 
					"Unsupported image type");
			  default:
				return null;
			}
		}
		catch (Exception e) {
			return null;
		}
		int w=img.getWidth();
		int h=img.getHeight();
		// Three buffers of w*h ints are allocated, so memory grows with the square of the image
		// size.
		int rgb[]=new int[w*h];
		int buf[][]=new int[h][w];
		int sendbuf[]=new int[w*h];
		Image image=Image.createImage(w,h);
		Graphics g=image.getGraphics();
		g.lock();
		// The source is drawn into an offscreen image so its pixels can be read back as RGB
		// values.
		g.drawScaledImage(img, 0, 0, w, h, 0, 0, w, h);
		rgb=g.getRGBPixels(0,0,w,h, rgb, 0);
		int k=0;
		for( int i=0;i<h;i++)
			for( int j=0;j<w;j++)
				buf[i][j]=rgb[k++];
		// The copy through buf keeps the same row-major order, so sendbuf equals rgb pixel for
		// pixel.
		k=0;
		for( int i=0;i<h;i++)
			for( int j=0;j<w;j++)
				sendbuf[k++]=buf[i][j];

		Image stereoSource=Image.createImage( w, h, sendbuf, 0);
		w=stereoSource.getWidth();
		h=stereoSource.getHeight();
		g.drawScaledImage(stereoSource, 0, 0, w, h, 0, 0, w, h);
		// Unlock must follow lock on every normal path; it is reached only after all drawing is
		// done.
		g.unlock(true);

		sImg =  instantiate(stereoSource);
		return sImg;
	}
	 
	/**
	 * Generate a stereo image from a left-eye and a right-eye image.
	 * The height/width of the stereo image shall be same as
	 * those of the specified source images.
	 * @param source_L The image data of the left eye
	 * @param source_R The image data of the right eye
	 */
	 
	public static StereoImage createStereoImage(Image source_L, Image source_R) {
		if (source_L==null || source_R==null){
			throw new NullPointerException();
		}
		try {
			checkImage(source_L);
			checkImage(source_R);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
			  case 2:
			  	throw new UIException(2);
			  case 4:
				throw new UIException(4, 
					"Unsupported image type");
			  default:
				return null;
			}
		}
		catch (Exception e) {
			return null;
		}
		int w=source_L.getWidth();
		int h=source_L.getHeight();
		// Both eyes must match exactly; the size of the left image sets the output size.
		if(w!=source_R.getWidth() || h!=source_R.getHeight()){
			throw new IllegalArgumentException("Different image size");
		}
		int rgbL[]=new int[w*h];
		int rgbR[]=new int[w*h];
		// Each row of buf holds the left image in columns 0..w-1 and the right in w..2w-1.
		int buf[][]=new int[h][w*2];
		int sendbuf[]=new int[w*h];
		Image image=Image.createImage(w*2,h);
		Graphics g=image.getGraphics();
		g.lock();
		g.drawScaledImage(source_L, 0, 0, w, h, 0, 0, w, h);
		rgbL=g.getRGBPixels(0,0,w,h, rgbL, 0);
		int k=0;
		int j;
		for( int i=0;i<h;i++)
			for( j=0;j<w;j++)
				buf[i][j]=rgbL[k++];
		// The right image is drawn beside the left one at x=w, so reading it back does not
		// overwrite the left pixels.
		g.drawScaledImage(source_R, w, 0, w, h, 0, 0, w, h);
		rgbR=g.getRGBPixels(w,0,w,h, rgbR, 0);
		k=0;
		for(int i=0;i<h;i++)
			for( j=w;j<w*2;j++)
				buf[i][j]=rgbR[k++];
		// each row takes every second pixel of the left half, then of the right half
		k=0;
		// Each eye is halved horizontally. With w=4, a row becomes L0 L2 R0 R2, so the output
		// stays w wide. For odd w the left half gives (w+1)/2 pixels and the right half w/2.
		for(int i=0;i<h;i++){
			for( j=0;j<w;j+=2)
				sendbuf[k++]=buf[i][j];
			for( j=w;j<w*2-1;j+=2)
				sendbuf[k++]=buf[i][j];
		}

		
		
		Image stereoSource=Image.createImage( w, h, sendbuf, 0);
		w=stereoSource.getWidth();
		h=stereoSource.getHeight();
		g.drawScaledImage(stereoSource, 0, 0, w, h, 0, 0, w, h);
		g.unlock(true);

		sImg =  instantiate(stereoSource);
		return sImg;
	}
	 
	
	/**
	 * Generate a stereo image of the specified height/width from
	 * another stereo image, which is centered in the new image.
	 * @param width The width of the stereo image
	 * @param height The height of the stereo image
	 * @param image The source stereo image
	 */	 
	public static StereoImage createStereoImage( int width, int height, StereoImage image) {
		if (image==null){
			throw new NullPointerException();
		}
		// Zero counts as invalid as well as negative values.
		if (width<=0 || height<=0){
			throw new IllegalArgumentException("Width or height is zero/negative");
		}

		try {
			checkImage(image);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "StereoImage already disposed");
			  case 2:
			  	throw new UIException(2);
			  case 4:
				throw new UIException(4, 
					"Unsupported image type");
			  default:
				return null;
			}
		}
		catch (Exception e) {
			return null;
		}

		int w=image.getWidth();
		int h=image.getHeight();
		int sendbuf[]=new int[width*height];
		Image centered=Image.createImage( width, height);
		Graphics g=centered.getGraphics();
		g.lock();
		int startX1=0;
		int startX2=0;
		int startY1=0;
		int startY2=0;

		// If the target is larger, the source is offset into it; if smaller, the source is cropped
		// from its middle. E.g. width=100, w=60 gives startX2=20; width=60, w=100 gives
		// startX1=20.
		if(width>=w) 	startX2=(width-w)/2;
		else			startX1=(w-width)/2;
		
		if(height>=h) 	startY2=(height-h)/2;
		else			startY1=(h-height)/2;
		
		g.drawScaledImage(image, startX2, startY2, w, h, startX1, startY1, w, h);

		g.unlock(true);
		sImg =  instantiate(centered);
		
		return sImg;
	}
	 
	/**
	 * Checks the left-side image against this stereo image.
	 * @param image The left-side image, which must have the same size
	 */
	public void setLeftImage(Image image) {
		if (image==null){
			throw new NullPointerException();
		}
		try {
			// Only a disposed stereo image (status 1) is reported; other check failures are
			// ignored.
			checkImage(this);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "StereoImage already disposed");
			  default:
				break;
			}
		}
		catch (Exception e) {
		}

		try {
			// Statuses 1, 2 and 4 throw; other failures fall through to the size check.
			checkImage(image);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
			  case 2:
			  	throw new UIException(2);
			  case 4:
				throw new UIException(4, 
					"Unsupported image type");
			  default:
				break;
			}
		}
		catch (Exception e) {
		}

		if(getWidth()!=image.getWidth() || getHeight()!=image.getHeight()){
			throw new IllegalArgumentException("Different image size");
		}

	}
	 
	/**
	 * Checks the right-side image against this stereo image.
	 * @param image The right-side image, which must have the same size
	 */
	public void setRightImage(Image image) {
		if (image==null){
			throw new NullPointerException();
		}
		try {
			checkImage(this);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "StereoImage already disposed");
			  default:
				break;
			}
		}
		catch (Exception e) {
		}

		try {
			checkImage(image);
		}
		catch (UIException uie) {
			// judge exception case
			switch (uie.getStatus()) {
			  case 1:
				throw new UIException(UIException.ILLEGAL_STATE, "Image already disposed");
			  case 2:
			  	throw new UIException(2);
			  case 4:
				throw new UIException(4, 
					"Unsupported image type");
			  default:
				break;
			}
		}
		catch (Exception e) {
		}

		if(getWidth()!=image.getWidth() || getHeight()!=image.getHeight()){
			throw new IllegalArgumentException("Different image size");
		}

	}  
	 
	 public void dispose() {
	 	dispose0();
	 }
	 
	public int getWidth() {
		return getWidth0();
	}

	public int getHeight() {
		return getHeight0();
	}
	
	private static native StereoImage instantiate(Image source);
	
	private static native StereoImage checkStereoImage(StereoImage image);
	private static native Image checkImage(Image image);	
	
	private native int getWidth0();
	private native int getHeight0();

	private native void dispose0();
}
