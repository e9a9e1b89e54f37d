/*
 * Host stand-in (stubs/): the natives of com.ixvano.system.SystemPrivateXString. Not part of the
 * program.
 */
package host.system;

import host.ui.UiPrivateXString;

/** The same natives as host.ui.UiPrivateXString, which holds the values and the marks. */
public class SystemPrivateXString {

    static String loadXStringValue0(Object t) {
        return UiPrivateXString.loadXStringValue0(t);
    }

    static void saveXStringValue0(Object t, String v) {
        UiPrivateXString.saveXStringValue0(t, v);
    }

    static Object instantiate() throws Exception {
        return UiPrivateXString.instantiate();
    }

    static int isCapsuledGraphics0(Object g) {
        return UiPrivateXString.isCapsuledGraphics0(g);
    }

    static int isCapsuledImage0(Object i) {
        return UiPrivateXString.isCapsuledImage0(i);
    }

    static void terminateByForce0() {
        UiPrivateXString.terminateByForce0();
    }

    static void writeSecurityLog0(byte[] message) {
        UiPrivateXString.writeSecurityLog0(message);
    }
}
