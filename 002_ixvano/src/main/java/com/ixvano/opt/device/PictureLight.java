/*
 * Drives a single light that can glow steadily or flash, through native calls. getPictureLight
 * creates the instance only after chkDevice0 reports a device. Colour and flash length are kept in
 * Java fields. Turning the light on sends the stored colour with setColor0. flash switches the
 * light on when it is off and then starts a native flash of length time_. isFlashBusy refreshes
 * flash_ from native code, and light-on, setColor and setTime do nothing while a flash runs.
 */
package com.ixvano.opt.device;

import com.ixvano.ui.Graphics;

public class PictureLight {

    public final static int FLASH_SHORT  = 1;

    public final static int FLASH_MIDDLE = 2;

    public final static int FLASH_LONG   = 3;

    /**
     * The default colour is white.
     */
    private int color_ = Graphics.getColorOfRGB(255, 255, 255);

    private int time_=FLASH_MIDDLE;

    private boolean flash_ = false;

    protected static PictureLight _instance = null;

    protected PictureLight() {
    	super();
    }

    /**
     * Returns null rather than throwing when there is no device. The device check repeats on each
     * call until an instance exists.
     */
    public static PictureLight getPictureLight() {
    	if (null == _instance) {
    		if (chkDevice0(false) == false) {
    			return null;
    		}
    		_instance = new PictureLight();
    	}
    	return _instance;
    }

    public void light(boolean lightOn) {
		// No setLight0(true) call is made; sending the stored colour through setColor0 is what
		// turns the light on.
		if (lightOn) {
			if (isLightOn()) {
				return;
			}
			if (isFlashBusy()) {
				return;
			}
			setColor0(color_);
		} else {
			if (!isLightOn()) {
				return;
			}
			// flash_ is cleared before the native call switches the light off.
			flash_ = false;
			setLight0(false);
		}
    }

    public boolean isLightOn() {
    	return isLightOn0();
    }

    public void setColor(int color) {
		if (isFlashBusy()) {
			return;
		}
    	// A light that is on takes the new colour at once. A light that is off only has it checked
    	// by chkColor0.
    	try {
    		if (isLightOn()) {
    			setColor0(color);
    		} else {
    			chkColor0(color);
    		}
    		
        	// This line runs only after the native call succeeds, so a rejected colour leaves
        	// color_ unchanged and becomes an IllegalArgumentException.
        	color_ = color;
    	} catch (Exception e) {
    		throw new IllegalArgumentException("Invalid color");
    	}
    }

    public int getColor() {
    	return color_;
    }

    public void flash() {
        if (!isFlashBusy()) {
            if (! isLightOn()) {
            	this.light(true);
            }

            // flash_ is true only around setFlash0 and is cleared again on every path.
            flash_ = true;
            setFlash0(time_);
        }
        flash_ = false;
    }

    public boolean isFlashBusy() {
    	// Each call overwrites flash_ with the native busy state.
    	flash_ = isFlashBusy0();
    	return flash_;
    }

    public void setTime(int time) {
		if (isFlashBusy()) {
			return;
		}

        // Only FLASH_SHORT, FLASH_MIDDLE and FLASH_LONG are accepted, and the chosen one is used
        // by the next flash call.
        switch(time) {
        case FLASH_SHORT:
        case FLASH_MIDDLE:
        case FLASH_LONG:
        	time_ = time;
        	break;
        default:
        	throw new IllegalArgumentException("Invalid time type");
        }
    }

    public int getTime() {
        return time_;
    }

	private static native void chkColor0(int color);

	private static native void setColor0(int color);

	private static native void setFlash0(int time);

	private static native boolean isFlashBusy0();

	private static native boolean isLightOn0();

	private static native boolean chkDevice0(boolean flash);

	private static native void setLight0(boolean isLightOn);
}
