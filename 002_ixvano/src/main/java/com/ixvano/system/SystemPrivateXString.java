/*
 * Wraps native hooks for XString values, capsule checks on graphics and images, forced termination
 * and a security log, with package-private static methods that screen null input before each
 * native call.
 */
package com.ixvano.system;

import com.ixvano.lang.XString;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.Image;

final class SystemPrivateXString {
    private static native String loadXStringValue0(XString t);

    static String loadXStringValue(XString t) {
        // A null XString returns null without reaching the native loader.
        return t != null ? loadXStringValue0(t) : null;
    }

    private static native void saveXStringValue0(XString t, String v);

    static void saveXStringValue(XString t, String v) {
        // If either argument is null the native save is not called.
        if (t != null && v != null) {
            saveXStringValue0(t, v);
        }
    }

    private static native XString instantiate();

    static XString createXString() {
        return instantiate();
    }

    private static final int IS_CAPSULED = 1;

    private static native int isCapsuledGraphics0(Graphics g);

    static boolean isCapsuledGraphics(Graphics g) {
        // True only for a non-null graphics whose native check returns 1.
        return g != null && isCapsuledGraphics0(g) == IS_CAPSULED;
    }

    private static native int isCapsuledImage0(Image i);

    static boolean isCapsuledImage(Image i) {
        return i != null && isCapsuledImage0(i) == IS_CAPSULED;
    }

    private static native void terminateByForce0();

    static void terminateByForce(String string) {
        // The message goes to the security log before the native termination is called.
        writeSecurityLog(string);
        terminateByForce0();
    }

    private static native void writeSecurityLog0(byte[] message);

    static void writeSecurityLog(String string) {
        // Null and empty strings both reach the native log as a null array.
        writeSecurityLog0(string != null && string.length() != 0 ? string.getBytes() : null);
    }
}
