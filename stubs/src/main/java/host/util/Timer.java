/*
 * Host stand-in (stubs/): the natives of com.ixvano.util.Timer, and the host's clock that all its
 * timers run on. Not part of the program.
 */
package host.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import host.Events;
import host.Host;

/**
 * Application timers: each native timer is a task on one daemon java.util.Timer that posts event
 * 7 (a = the timer's id, b = 0) at each expiry. Setting "timer.resolution" (ms) is the resolution
 * and the shortest interval.
 */
public class Timer {

    private static final java.util.Timer clock = new java.util.Timer("host-timers", true);
    /** Running timers by id; a one-shot timer leaves when it expires. */
    private static final Map<Integer, TimerTask> running = new HashMap<Integer, TimerTask>();
    private static int next = 1;

    /**
     * Runs the host event (type, a, b) after delay ms, and every delay ms after that if repeat.
     * The task is kept in the table under key until it is disarmed or, one-shot, expires; then,
     * if given, runs before the event is posted.
     */
    public static TimerTask arm(final Map<Integer, TimerTask> table, final Integer key, long delay,
            final boolean repeat, final int type, final int a, final int b, final Runnable then) {
        TimerTask task = new TimerTask() {
            public void run() {
                if (!repeat) {
                    synchronized (table) {
                        if (table.get(key) == this) {
                            table.remove(key);
                        }
                    }
                }
                if (then != null) {
                    then.run();
                }
                Events.post(type, a, b);
            }
        };
        synchronized (table) {
            TimerTask old = table.put(key, task);
            if (old != null) {
                old.cancel();
            }
        }
        delay = Math.max(1, delay);
        if (repeat) {
            clock.schedule(task, delay, delay);
        } else {
            clock.schedule(task, delay);
        }
        return task;
    }

    /** Cancels and forgets the task under key, if any. */
    public static void disarm(Map<Integer, TimerTask> table, Integer key) {
        synchronized (table) {
            TimerTask task = table.remove(key);
            if (task != null) {
                task.cancel();
            }
        }
    }

    static int getResolution0() {
        return Host.getInt("timer.resolution", 10);
    }

    static int createTimer(int interval, boolean repeat) {
        int id;
        synchronized (Timer.class) {
            id = next++;
        }
        arm(running, id, Math.max(interval, getResolution0()), repeat, 7, id, 0, null);
        return id;
    }

    static void stopTimer(int id) {
        disarm(running, id);
    }

    static void disposeTimer(int id) {
        disarm(running, id);
    }

    static int getTimerStatus(int id) {
        synchronized (running) {
            return running.containsKey(id) ? 1 : 0;
        }
    }
}
