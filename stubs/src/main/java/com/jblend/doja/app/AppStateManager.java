/*
 * Host stand-in (stubs/): the phone's application-state manager. Not part of the program.
 */
package com.jblend.doja.app;

import host.Host;

/**
 * Answers whether the application is active from the host's state, and holds the one listener
 * that the host tells of activation changes.
 */
public class AppStateManager {

    private static AppStateListener listener;

    public static synchronized void setAppStateListener(AppStateListener l) {
        listener = l;
    }

    public static boolean isActive() {
        return Host.active;
    }

    /** Called by the host when the application is activated or deactivated. */
    public static void setActive(boolean active) {
        AppStateListener l;
        synchronized (AppStateManager.class) {
            Host.active = active;
            l = listener;
        }
        if (l != null) {
            l.notifyAppActivated(active);
        }
    }
}
