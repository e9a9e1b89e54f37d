/*
 * Host stand-in (stubs/): the phone's native extension event slot. Not part of the program.
 */
package com.jblend.io;

/**
 * Holds the one listener that native extension events go to.
 */
public class NativeExtEventReceiver {

    private static NativeExtEventListener listener;

    public static synchronized void setNativeExtEventListener(NativeExtEventListener l) {
        listener = l;
    }

    /** Called by the host to deliver an event to the listener, if there is one. */
    public static void post(int[] param, int len) {
        NativeExtEventListener l;
        synchronized (NativeExtEventReceiver.class) {
            l = listener;
        }
        if (l != null) {
            l.receiveNativeExtEvent(param, len);
        }
    }
}
