/*
 * Holds a pushed parameter string and its push time, both read from native code as byte arrays
 * when the class loads and each time updateParameter runs; a listener for later pushes goes
 * straight to native code. A time of zero leaves the time at zero and the parameter null.
 */
package com.ixvano.ui;

public class PushManager {
	
	private static long parameterPushedTime;
	private static String parameter;
	
	PushManager() {
	}
	
	static {
		parameterPushedTime = 0L;
		parameter = null;
		updateParameter();
	}
	
	public String getParameter() {
		return parameter;
	}
	
	static void updateParameter() {
		byte[] time0 = getTime0();
		byte[] parameter0 = getParameter0();
		try {
			// The time bytes must spell a decimal long; if they don't, parseLong throws and the
			// catch resets both fields.
			parameterPushedTime = Long.parseLong(new String(time0));
			if (parameterPushedTime == 0L) {
				parameter = null;
			} else {
				parameter = new String(parameter0);
			}
		} catch (Exception e) {
			parameterPushedTime = 0L;
			parameter = null;
		}
	}
	
	public long getParameterPushedTime() {
		return parameterPushedTime;
	}
	
	public void setParameterPushListener(ParameterPushListener pushListener) {
		setParameterPushListener0(pushListener);
	}

	private static native void setParameterPushListener0(
			ParameterPushListener pushListener);

	private static native byte[] getParameter0();

	private static native byte[] getTime0();

}
