/*
 * Host stand-in (stubs/): the phone's application-state callback. Not part of the program.
 */
package com.jblend.doja.app;

/**
 * Told by the host when the application is activated or deactivated.
 */
public interface AppStateListener {

    void notifyAppActivated(boolean activated);

    void notifyAppStateChanged(int status);
}
