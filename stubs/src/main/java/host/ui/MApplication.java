/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.MApplication, the resident application.
 * Not part of the program.
 */
package host.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import com.jblend.doja.app.AppStateManager;

import host.Host;
import host.util.Timer;

/**
 * The wake-up timer posts event 11 when it expires (and ends a sleep); the clock tick posts event
 * 12 every "clock.tick" ms (a minute by default) while on. deactivate0 and sleep0 change the state
 * that IApplication.getState answers.
 */
public class MApplication {

    private static final Integer WAKEUP = 0;
    private static final Integer TICK = 1;
    private static final Map<Integer, TimerTask> timers = new HashMap<Integer, TimerTask>();
    private static long due;

    /** Whether the application sleeps (getState 2); the wake-up ends a sleep. */
    public static volatile boolean sleeping;

    static int getWakeupTimerResolution() {
        return Host.getInt("wakeup.resolution", 1000);
    }

    static void startTimer(int ms) {
        synchronized (timers) {
            due = System.currentTimeMillis() + ms;
            Timer.arm(timers, WAKEUP, ms, false, 11, 0, 0, new Runnable() {
                public void run() {
                    sleeping = false;
                }
            });
        }
    }

    static void stopTimer() {
        Timer.disarm(timers, WAKEUP);
    }

    /** The ms left until the wake-up timer expires; -1 when none is set. */
    static int getWakeupTimer0() {
        synchronized (timers) {
            return timers.containsKey(WAKEUP)
                    ? (int) Math.max(0, due - System.currentTimeMillis()) : -1;
        }
    }

    static void setClockTick0(boolean on) {
        if (on) {
            synchronized (timers) {
                if (!timers.containsKey(TICK)) {
                    Timer.arm(timers, TICK, Host.getInt("clock.tick", 60000), true, 12, 0, 0, null);
                }
            }
        } else {
            Timer.disarm(timers, TICK);
        }
    }

    static void deactivate0() {
        AppStateManager.setActive(false);
    }

    static void sleep0() {
        sleeping = true;
    }
}
