/*
 * Host stand-in (stubs/): the system classes' side of encapsulated strings (XString). Not part
 * of the program.
 */
package host.system;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * An XString keeps its text in its private field xString, stored and returned as given.
 */
public class SystemPrivateXString {

    static String loadXStringValue0(Object t) throws Exception {
        return (String) text().get(t);
    }

    static void saveXStringValue0(Object t, String v) throws Exception {
        text().set(t, v);
    }

    static Object instantiate() throws Exception {
        Constructor<?> c = Class.forName("com.ixvano.lang.XString").getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** The capsule marks and the security log are host.ui.UiPrivateXString's. */
    static int isCapsuledGraphics0(Object g) {
        return host.ui.UiPrivateXString.isCapsuledGraphics0(g);
    }

    static int isCapsuledImage0(Object i) {
        return host.ui.UiPrivateXString.isCapsuledImage0(i);
    }

    static void terminateByForce0() {
        host.ui.UiPrivateXString.terminateByForce0();
    }

    static void writeSecurityLog0(byte[] message) {
        host.ui.UiPrivateXString.writeSecurityLog0(message);
    }

    private static Field text() throws Exception {
        Field f = Class.forName("com.ixvano.lang.XString").getDeclaredField("xString");
        f.setAccessible(true);
        return f;
    }
}
