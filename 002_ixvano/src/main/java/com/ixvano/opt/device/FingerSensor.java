/*
 * Gives access to one shared finger sensor, keeps its two settings in static fields, and forwards
 * each accepted change to native code. getFingerSensor asks native code on every call whether the
 * sensor exists, and throws when it does not. setAttribute checks or clamps a value, caches it and
 * then passes it to setAttribute0. getAttribute answers from the cache without calling native
 * code. getSenseData splits a packed event int into two signed 16-bit movement deltas.
 */
package com.ixvano.opt.device;

public class FingerSensor{
    public final static int DEV_SENSE_INTERVAL = 0;
    public final static int DEV_NULL_EVENT_NOTIFICATION = 1;

    public final static int ATTR_NULL_EVENT_ON  = 1;
    public final static int ATTR_NULL_EVENT_OFF = 0;

    public final static int DATA_DELTA_X = 0;
    public final static int DATA_DELTA_Y = 1;

    /**
     * All callers of getFingerSensor share this one instance, and all settings are static.
     */
    private static FingerSensor _fingerSensor = new FingerSensor();

    private static final int INTERVAL_INIT = 10;

    /**
     * The interval is clamped to the range -1 to 10000, inclusive.
     */
    private static final int INTERVAL_MIN = -1;

    private static final int INTERVAL_MAX = 10000;

    private static int _nullEvent = ATTR_NULL_EVENT_ON;

    private static int _interval = FingerSensor.INTERVAL_INIT;

    protected FingerSensor(){
    }

	/**
	 * An unknown attr returns before the native call, so nothing is cached or sent. For
	 * DEV_SENSE_INTERVAL, a value of 20000 is clamped to 10000, and the clamped value is both
	 * cached and sent.
	 */
	public void setAttribute(int attr, int value){
		if (attr == FingerSensor.DEV_NULL_EVENT_NOTIFICATION) {
			if ((value != ATTR_NULL_EVENT_ON) && (value != ATTR_NULL_EVENT_OFF)) {
				throw new IllegalArgumentException();
			}
			_nullEvent = value;
			
		} else if (attr == FingerSensor.DEV_SENSE_INTERVAL) {
			if (value < INTERVAL_MIN) {
				value = INTERVAL_MIN;
			} else if (INTERVAL_MAX < value) {
				value = INTERVAL_MAX;
			}
			_interval = value;
		} else {
			return;
		}
		setAttribute0(attr, value);
	}

	/**
	 * Returns -1 for any attr other than the two handled ones.
	 */
	public int getAttribute(int attr){
		if (attr == FingerSensor.DEV_NULL_EVENT_NOTIFICATION) {
			return _nullEvent;
		}
		if (attr == FingerSensor.DEV_SENSE_INTERVAL) {
			return _interval;
		}
		return -1;
	}

	public boolean isAvailable(int attr){
		if ((attr == FingerSensor.DEV_NULL_EVENT_NOTIFICATION)
		|| (attr == FingerSensor.DEV_SENSE_INTERVAL)) {
			return true;
		} else {
			return false;
		}
	}

    public void setEnabled(boolean enable){
    	setEnabled0(enable);
    }

    public static FingerSensor getFingerSensor(){
        // A native result of 0 means the sensor is not supported.
        if (getFingerSensor0() == 0) {
        	throw new com.ixvano.lang.UnsupportedOperationException();
        }
        return _fingerSensor;
    }

	public int getSenseData(int event,int attr){
		if (attr != FingerSensor.DATA_DELTA_X && attr != FingerSensor.DATA_DELTA_Y) {
			throw new IllegalArgumentException();
		}
		if (attr == FingerSensor.DATA_DELTA_X) {
			// X comes from the upper 16 bits and Y from the lower 16, and the cast to short
			// sign-extends both. Event 0xFFFE0003 gives X = -2 and Y = 3.
			return (short)(event >>> 16);
		}
		return (short)(event & 0xFFFF);
	}


	private static native void setEnabled0(boolean enable);
	private static native void setAttribute0(int attr, int value);
	private static native int getFingerSensor0();
}
