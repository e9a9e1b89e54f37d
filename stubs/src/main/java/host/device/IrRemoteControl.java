/*
 * Host stand-in (stubs/): the phone's infrared port behind com.ixvano.device.IrRemoteControl. Not
 * part of the program.
 */
package host.device;

import java.util.Arrays;

import host.Host;

/**
 * A transmission lasts ir.sendMillis milliseconds or until stop0; meanwhile another is refused
 * (-4). The frames it was handed are kept in {@link #sent}. The port is refused (-1) while the
 * setting ir.portBusy is true, and the application (-2) while it is not active, or (-3) while the
 * setting ir.selfMode is true.
 */
public class IrRemoteControl {

    private static long sendingUntil;
    public static Object[] sent;

    static synchronized int send0(int numFrames, Object[] frames, int timeout) {
        sent = Arrays.copyOf(frames, numFrames);
        sendingUntil = System.currentTimeMillis() + Host.getInt("ir.sendMillis", 0);
        return 0;
    }

    static synchronized int stop0() {
        sendingUntil = 0;
        return 0;
    }

    static int checkAppliState() {
        if (!Host.active) {
            return -2;
        }
        return Boolean.parseBoolean(Host.get("ir.selfMode", "false").trim()) ? -3 : 0;
    }

    static int checkIrPort() {
        return Boolean.parseBoolean(Host.get("ir.portBusy", "false").trim()) ? -1 : 0;
    }

    static synchronized int checkPacketTrans() {
        return System.currentTimeMillis() < sendingUntil ? -4 : 0;
    }
}
