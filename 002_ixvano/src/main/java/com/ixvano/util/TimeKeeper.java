package com.ixvano.util;

/**
 * A timer that can be started, stopped and disposed.
 */
public interface TimeKeeper {
    /**
     * Starts the timer.
     */
    void start();

    /**
     * Stops the timer.
     */
    void stop();

    /**
     * Releases the timer; it cannot be used afterwards.
     */
    void dispose();

    /**
     * Returns the resolution of the timer.
     * @return the resolution in milliseconds
     */
    int getResolution();
}
