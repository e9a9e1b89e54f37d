/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.PushManager, the server parameter pushed
 * to the phone (settings push.time and push.parameter). Not part of the program.
 */
package host.ui;

import host.Host;

public class PushManager {

    static volatile Object listener;

    static void setParameterPushListener0(Object l) {
        listener = l;
    }

    static byte[] getParameter0() {
        return Host.get("push.parameter", "").getBytes();
    }

    static byte[] getTime0() {
        return Host.get("push.time", "0").getBytes();
    }
}
