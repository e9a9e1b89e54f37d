/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.ShortTimer. Not part of the program.
 */
package host.ui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import host.util.Timer;

/**
 * Canvas short timers: created idle, armed by startTimer on the host's clock; each expiry posts
 * event 7 with a = the timer's id and b = 1.
 */
public class ShortTimer {

    private static final Set<Integer> created = new HashSet<Integer>();
    private static final Map<Integer, TimerTask> running = new HashMap<Integer, TimerTask>();
    private static int next = 1;

    static synchronized int createTimer() {
        created.add(next);
        return next++;
    }

    static void startTimer(int id, int time, boolean repeat) {
        synchronized (ShortTimer.class) {
            if (!created.contains(id)) {
                return;
            }
        }
        Timer.arm(running, id, Math.max(time, getResolution0()), repeat, 7, id, 1, null);
    }

    static void stopTimer(int id) {
        Timer.disarm(running, id);
    }

    static void disposeTimer(int id) {
        Timer.disarm(running, id);
        synchronized (ShortTimer.class) {
            created.remove(id);
        }
    }

    static int getResolution0() {
        return host.Host.getInt("timer.resolution", 10);
    }

    static int getTimerStatus(int id) {
        synchronized (running) {
            return running.containsKey(id) ? 2 : 0;
        }
    }
}
