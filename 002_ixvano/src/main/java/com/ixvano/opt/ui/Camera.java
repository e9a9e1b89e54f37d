/*
 * Defines the public camera interface and its attribute constants. getCamera hands the request to
 * CameraImpl, and every other method here throws UnsupportedOperationException, so real behaviour
 * comes from the CameraImpl object it returns. The DEV_ constants name attributes for isAvailable,
 * setAttribute and getAttribute, and the ATTR_ constants are values for them. The image methods
 * take a dataNumber, an index into the results of the last takePicture or takeMovie.
 */
package com.ixvano.opt.ui;

import com.ixvano.ui.MediaImage;

import java.io.InputStream;
import java.io.InterruptedIOException;

public class Camera {
    /**
     * These attribute numbers are the first argument to the attribute methods.
     */
    public static final int DEV_CONTINUOUS_SHOT = 0;
    public static final int DEV_QUALITY = 1;
    public static final int DEV_SOUND = 2;
    
    public static final int ATTR_CONTINUOUS_SHOT_OFF = 0;
    public static final int ATTR_CONTINUOUS_SHOT_ON = 1;
    public static final int ATTR_QUALITY_HIGH = 0;
    public static final int ATTR_QUALITY_STANDARD = 1;
    public static final int ATTR_QUALITY_LOW = 2;
    /**
     * The volume range is 0 to 127, inclusive.
     */
    public static final int ATTR_VOLUME_MIN = 0;
    public static final int ATTR_VOLUME_MAX = 127;
    
    
    /**
     * The constructor is protected, so only subclasses such as CameraImpl can create an instance.
     */
    protected Camera() {
    }
    
    public static Camera getCamera(int deviceType) {
    	// CameraImpl throws for an id out of range or one already handed out.
    	return CameraImpl.getCamera(deviceType);
    }

    public void takePicture() throws InterruptedIOException {
    	// The base class always throws, so a working camera must override each of these methods.
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }

    public void takeMovie() throws InterruptedIOException {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public int getNumberOfImages() {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }

    public long getImageLength(int dataNumber) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public long getMaxImageLength() {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public MediaImage getImage(int dataNumber) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public InputStream getInputStream(int dataNumber) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public void disposeImages() {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public void setImageSize(int width, int height) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public boolean isAvailable(int attributeNumber) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public void setAttribute(int attributeNumber, int attributeValue) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
    
    public int getAttribute(int attributeNumber) {
    	throw new com.ixvano.lang.UnsupportedOperationException();
    }
}
