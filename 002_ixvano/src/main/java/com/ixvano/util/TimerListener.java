package com.ixvano.util;

/**
 * Receives the expiries of a {@link Timer}; called on the event thread.
 */
public interface TimerListener {
    /**
     * Called each time the timer expires.
     * @param source the timer that expired
     */
    void timerExpired(Timer source);
}
