/*
 * Gives one camera object per device id and keeps the results of its last capture. A static taken
 * table, sized by native getDevices, records which ids have been handed out, and getCamera refuses
 * an id a second time. Capture methods clear imageFiles, call native code that returns data URLs,
 * and store the non-null ones. The length, image and stream accessors then index into that list
 * and pass the URL to native code or MediaManager. Attribute settings are kept in instance fields
 * and checked per attribute.
 */
package com.ixvano.opt.ui;

import com.ixvano.ui.MediaImage;
import com.ixvano.ui.MediaManager;
import com.ixvano.ui.UIException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

class CameraImpl extends Camera {
    
    /**
     * Nothing shown clears a flag once the constructor sets it.
     */
    private static boolean[] taken = new boolean[getDevices()];
    
    private Vector imageFiles;

    private int shot;
    private int quality;
    private int sound;
    
    protected CameraImpl(int id) {
        // This marks the id before anything else is set up. The sound starts at 100, which is
        // inside 0 to 127.
        taken[id] = true;
        
        imageFiles = new Vector();

        this.shot = Camera.ATTR_CONTINUOUS_SHOT_OFF;
        this.quality = ATTR_QUALITY_STANDARD;
        this.sound = 100;
    }

    public static Camera getCamera(int id) {
        // With two devices, id 2 throws IllegalArgumentException. A second getCamera(0) throws
        // UIException with code 3.
        if (id < 0 || id >= taken.length) {
            throw new IllegalArgumentException("Invalid camera id");
        }
        if (taken[id] == true) {
            throw new UIException(3, "Multiple call with the same id is disallowed.");
        }
        return new CameraImpl(id);
    }
    
    public void takePicture() throws InterruptedIOException {
        // Clearing first means a capture that returns null leaves zero images rather than the
        // previous ones.
        imageFiles.removeAllElements();
        // Only the continuous-shot setting is passed to the native capture.
        String[] captureUrls = takePicture0(this.shot);
        if (captureUrls != null) {
            for (int i = 0; i < captureUrls.length; i++) {
                // Null entries are skipped, so indexes close up. A result of {"a", null, "b"}
                // gives two images, with "b" at index 1.
                if (captureUrls[i] != null) {
                    imageFiles.addElement(captureUrls[i]);
                }
            }
        }else{
        	return;
        }
    }

    public void takeMovie() throws InterruptedIOException {
        // A movie capture yields at most one entry.
        imageFiles.removeAllElements();
        String captureUrl = takeMovie0();
        if (captureUrl != null) {
            imageFiles.addElement(captureUrl);
        }
    }
    
    public int getNumberOfImages() {
        return imageFiles.size();
    }

    public long getImageLength(int dataNumber) {
    	long size = 0;
        try {
        	// A bad index makes elementAt throw, and a new ArrayIndexOutOfBoundsException without
        	// a message is thrown instead. The native int is widened to long.
        	size = getImageLength0((String)imageFiles.elementAt(dataNumber));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException();
		}
        return size;
    } 

    public long getMaxImageLength() {
    	return getMaxImageLength0();
    }
    
    public MediaImage getImage(int dataNumber) {
    	MediaImage image = null;
        String dataUrl = null;
        try {
            dataUrl = (String)imageFiles.elementAt(dataNumber);
        } catch (ArrayIndexOutOfBoundsException e) {
    		throw new ArrayIndexOutOfBoundsException();
        }
        try {
            // The stored URL is prefixed with "camera:". Any exception from MediaManager is
            // swallowed, so failure returns null.
            image = MediaManager.getImage("camera:"+dataUrl);
        } catch (Exception e) {
        }
        return image;
    }
    
    public InputStream getInputStream(int dataNumber) {
    	byte[] data = null;
        try {
        	// The native bytes for the URL are wrapped in an in-memory stream, and an invalid
        	// index is rethrown as in getImageLength.
        	data = getImageData((String)(imageFiles.elementAt(dataNumber)));
        } catch (ArrayIndexOutOfBoundsException e) {
        	throw new ArrayIndexOutOfBoundsException();
        }
        return new ByteArrayInputStream(data);
    } 
    
    public void disposeImages() {
        imageFiles.removeAllElements();
    }
    
    public void setImageSize(int width, int height) {
        // Only the arguments are checked here; a call of (0, 240) throws.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width or height is zero/negative");
        }
    }
    
    public boolean isAvailable(int attributeNumber) {
       // The three DEV_ attributes report true and any other number reports false.
       boolean retValue = false;
       switch (attributeNumber) {
       case DEV_CONTINUOUS_SHOT:
       case DEV_QUALITY:
       case DEV_SOUND:
           retValue = true;
           break;
       }
       return retValue;
    }
    
    public void setAttribute(int attributeNumber, int attributeValue) {
        // Unknown attribute numbers are ignored without error. Quality accepts 0, 1 or 2, and
        // sound accepts 0 to 127.
        switch (attributeNumber) {
        case DEV_CONTINUOUS_SHOT:
            if (attributeValue == ATTR_CONTINUOUS_SHOT_OFF || attributeValue == ATTR_CONTINUOUS_SHOT_ON) {
                this.shot = attributeValue;
            } else {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            break;
        case DEV_QUALITY:
            if (attributeValue == ATTR_QUALITY_STANDARD || attributeValue == ATTR_QUALITY_HIGH || attributeValue == ATTR_QUALITY_LOW) {
                this.quality = attributeValue;
            } else {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            break;
        case DEV_SOUND:
            if (attributeValue >= ATTR_VOLUME_MIN && attributeValue <= ATTR_VOLUME_MAX) {
                this.sound = attributeValue;
            } else {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            break;
        }
    }
    
    public int getAttribute(int attributeNumber) {
        // Returns -1 for unknown attribute numbers.
        int retValue = -1;
        switch (attributeNumber) {
        case DEV_CONTINUOUS_SHOT:
            retValue = this.shot;
            break;
        case DEV_QUALITY:
            retValue = this.quality;
            break;
        case DEV_SOUND:
            retValue = this.sound;
            break;
        }
        return retValue;
    }
    
    private static native int getDevices();
    private static native String[] takePicture0(int shot);
    private static native String takeMovie0();
    private static native int getImageLength0(String url);
    private static native byte[] getImageData(String url);
    private static native int getMaxImageLength0();
}
