/*
 * Host stand-in (stubs/): the natives of com.ixvano.opt.ui.StereoScreen, the phone's 3-D LCD.
 * Not part of the program.
 */
package host.opt.ui;

import host.Host;

public class StereoScreen {

    private static boolean on;

    static void set3Dlcd0(boolean flag) {
        on = flag;
    }

    static boolean get3Dlcd0() {
        return on;
    }

    /** True while the application is not active (deactivated), as Canvas's own state reads. */
    static boolean getIAppliState() {
        return !Host.active;
    }
}
