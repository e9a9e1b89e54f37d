/*
 * Host stand-in (stubs/): the phone's fingerprint sensor behind
 * com.ixvano.opt.device.FingerprintAuthenticator. Not part of the program.
 */
package host.opt.device;

import com.jblend.io.NativeExtEventReceiver;

import host.Host;

/**
 * The ids registered on the phone are the setting fingerprint.registered (comma-separated); the
 * finger the user puts on the sensor is that of id fingerprint.finger (one not registered matches
 * none). An operation starts and its result arrives later, from another thread, as a native
 * extension event: the id, -1 (no match), -100 (an id asked for is not registered) or -200 (the
 * settings' permissions list lacks "fingerprint").
 */
public class FingerprintAuthenticator {

    static void select0() {
        reply(permitted() ? finger() : -200);
    }

    static int authenticate0(byte[] ids) {
        int result = permitted() ? finger() : -200;
        for (int i = 0; ids != null && result != -200 && i < ids.length; i++) {
            if (!registered(ids[i] & 0xff)) {
                result = -100;
            }
        }
        if (ids != null && result >= 0) {
            boolean asked = false;
            for (int i = 0; i < ids.length; i++) {
                asked |= (ids[i] & 0xff) == result;
            }
            result = asked ? result : -1;
        }
        reply(result);
        return 0;
    }

    private static boolean permitted() {
        for (String p : Host.get("permissions", "").split(",")) {
            if (p.trim().equals("fingerprint")) {
                return true;
            }
        }
        return false;
    }

    /** The id of the finger on the sensor, or -1 when it is not registered. */
    private static int finger() {
        int id = Host.getInt("fingerprint.finger", -1);
        return registered(id) ? id : -1;
    }

    private static boolean registered(int id) {
        for (String r : Host.get("fingerprint.registered", "").split(",")) {
            if (r.trim().equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    private static void reply(final int result) {
        new Thread(new Runnable() {
            public void run() {
                NativeExtEventReceiver.post(new int[] {result}, 1);
            }
        }, "host-fingerprint").start();
    }
}
