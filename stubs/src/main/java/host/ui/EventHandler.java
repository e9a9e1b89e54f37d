/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.EventHandler. Not part of the program.
 */
package host.ui;

import host.Host;

public class EventHandler {

    /** Whether keys 32 to 63 (group 1) are reported, from the settings. */
    static boolean getKeypadGroupState(int group) {
        return group == 0 || Host.getInt("keypad.group" + group, 1) != 0;
    }

    static Object getParameterPushListener() {
        return PushManager.listener;
    }

    static int getFingerSensorEnabled() {
        return Host.getInt("fingersensor.enabled", 0);
    }
}
