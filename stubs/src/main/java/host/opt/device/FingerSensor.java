/*
 * Host stand-in (stubs/): the phone's finger sensor behind com.ixvano.opt.device.FingerSensor. Not
 * part of the program.
 */
package host.opt.device;

import host.Host;

/**
 * Present while the setting fingersensor.present is true. Its movements reach the program as
 * event 0x41 (host input "event 65 A 0", A = dx << 16 | dy & 0xffff), which the program passes on
 * only while the sensor is enabled.
 */
public class FingerSensor {

    /** Whether the application enabled the sensor: the event handler's getFingerSensorEnabled. */
    static void setEnabled0(boolean enable) {
        Host.set("fingersensor.enabled", enable ? "1" : "0");
    }

    static void setAttribute0(int type, int value) {
        // the sensing interval and null-event notification: movements come from the host's input
    }

    static int getFingerSensor0() {
        return Boolean.parseBoolean(Host.get("fingersensor.present", "false").trim()) ? 1 : 0;
    }
}
