/*
 * Switches the display's stereo mode through native calls and caches the requested state. The
 * cache and the result of isStereoMode depend on whether the current frame is a Canvas or a
 * Dialog.
 */
package com.ixvano.opt.ui;

import com.ixvano.ui.Canvas;
import com.ixvano.ui.Dialog;
import com.ixvano.ui.Display;
import com.ixvano.ui.Frame;
import com.ixvano.ui.IApplication;

public class StereoScreen {
	private static boolean bStereoMode = false;
	private static boolean bStereoModeOLD = false;
	protected StereoScreen() { }
	public static void setStereoMode(boolean stereoMode) {
		IApplication app = IApplication.getCurrentApp();
		int nLaunchType = app.getLaunchType();
		if( nLaunchType == IApplication.LAUNCHED_AS_CONCIERGE && getIAppliState() ){
			set3Dlcd0(false);
			return;
		}
		Frame frame = Display.getCurrent();
		// On a Dialog, a request is ignored unless stereo is currently on.
		if(frame instanceof Dialog && !bStereoMode) return;

		// Stereo can be turned on only while a Canvas is shown.
		if(!(frame instanceof Canvas) && stereoMode) return;

		bStereoModeOLD = bStereoMode;
		bStereoMode = stereoMode;
		set3Dlcd0(bStereoMode);
		
		// The previous mode is kept only when the change happened on a Dialog.
		if(!(frame instanceof Dialog)) bStereoModeOLD = false;

	}
	public static boolean isStereoMode() {
		Frame frame = Display.getCurrent();
		bStereoMode = get3Dlcd0();
		
		// After a Dialog turns stereo off, it is still reported as on while that Dialog is
		// current.
		if(frame instanceof Dialog && !bStereoMode && bStereoModeOLD) return true;

		return bStereoMode;
	}
	private static native void set3Dlcd0(boolean flag);
	private static native boolean get3Dlcd0();
	private static native boolean getIAppliState();
}
