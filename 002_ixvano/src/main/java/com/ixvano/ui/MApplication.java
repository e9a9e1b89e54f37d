/*
 * Adds concierge-mode control to the application base class: a wakeup timer, a clock tick,
 * deactivation and sleep, each passed on to a native method. Every public final method here throws
 * IllegalStateException unless the application was launched as a concierge. The constants name
 * system events for processSystemEvent, which is empty here, so those events are ignored unless it
 * is overridden.
 */
package com.ixvano.ui;

import com.ixvano.device.felica.Felica;
import com.ixvano.device.felica.FelicaException;

public abstract class MApplication extends IApplication {
    public void processSystemEvent(int type, int param) {
    }

    public static final int MODE_CHANGED_EVENT  = 1;
    public static final int WAKEUP_TIMER_EVENT  = 2;
    public static final int CLOCK_TICK_EVENT    = 3;
    public static final int FOLD_CHANGED_EVENT  = 4;

    /**
     * The resolution is read before the mode check.
     */
    public final void setWakeupTimer(int time) {
        int resolution = getWakeupTimerResolution();
        if(getLaunchType() != LAUNCHED_AS_CONCIERGE) {
            throw new com.ixvano.lang.IllegalStateException("Called in non-concierge mode");
        }
        if(time < 0) {
            throw new IllegalArgumentException("Time is negative");
        }

        // Zero or values below the native resolution are raised to it. Example: resolution 1000,
        // time 300 gives 1000 ms passed to startTimer.
        if(time == 0 || time < resolution) {
            time = resolution;
        }
        startTimer(time);
    }

    public final int getWakeupTimer() {
        if(getLaunchType() != LAUNCHED_AS_CONCIERGE) {
            throw new com.ixvano.lang.IllegalStateException("Called in non-concierge mode");
        }
        return getWakeupTimer0();
    }

    public final void resetWakeupTimer() {
        if(getLaunchType() != LAUNCHED_AS_CONCIERGE) {
            throw new com.ixvano.lang.IllegalStateException("Called in non-concierge mode");
        }
        stopTimer();
    }

    public final void setClockTick(boolean b) {
        if(getLaunchType() != LAUNCHED_AS_CONCIERGE) {
            throw new com.ixvano.lang.IllegalStateException("Called in non-concierge mode");
        }
        setClockTick0(b);
    }

    /**
     * Disables the current frame's implementation and closes FeliCa before the native deactivate.
     * A FelicaException is ignored so deactivation still proceeds.
     */
    public final void deactivate() {
        if(getLaunchType() != LAUNCHED_AS_CONCIERGE) {
            throw new com.ixvano.lang.IllegalStateException("Called in non-concierge mode");
        }

        Frame frame = Display.current_frame;
        if(frame != null) {
            frame.impl.disabled();
        }

        try {
            Felica.close();
        } catch(FelicaException e) {
            // ignore
        }

        deactivate0();
    }

    /**
     * Also refused while the application is active. Pending screen updates are flushed before the
     * native sleep.
     */
    public final void sleep() {
        if(getLaunchType() != LAUNCHED_AS_CONCIERGE || isActive()) {
            throw new com.ixvano.lang.IllegalStateException("Called in non-concierge mode");
        }

        ScreenUpdater.flush();
        sleep0();
    }

    private static native void startTimer(int ms);
    private static native void stopTimer();
    private static native int getWakeupTimer0();
    private static native void setClockTick0(boolean on);
    private static native void deactivate0();
    private static native void sleep0();
    private static native int getWakeupTimerResolution();
}
