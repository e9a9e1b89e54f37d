package com.ixvano.dojaemu.sys;

import com.ixvano.util.Timer;
import com.ixvano.util.TimerListener;

import java.util.Hashtable;

/**
 * Maps native timer ids to the {@link Timer} and listener that Timer.start registered, so that
 * the event thread can deliver a TIMER_EXPIRED event for a native id.
 */
public final class TimerTable {
    /**
     * Integer id to Entry; a Hashtable, because timers register from application threads while
     * the event thread fires.
     */
    private static Hashtable table = new Hashtable();

    /**
     * Both fields are final, so an entry never changes; re-registering replaces the whole entry.
     */
    private static final class Entry {
        final Timer timer;
        final TimerListener listener;

        Entry(Timer timer, TimerListener listener) {
            this.timer = timer;
            this.listener = listener;
        }
    }

    private TimerTable() {
    }

    /**
     * Registers a timer and its listener under a native id, replacing any earlier entry. A null
     * timer removes the entry.
     * @param id the native timer id
     * @param timer the timer, or null to remove
     * @param listener the listener, or null
     */
    public static void registerTimer(int id, Timer timer, TimerListener listener) {
        // Integer keys compare by value, so the same id always finds the same entry.
        Integer key = new Integer(id);
        if (timer == null) {
            table.remove(key);
        } else {
            // put() replaces any earlier timer under this id.
            table.put(key, new Entry(timer, listener));
        }
    }

    /**
     * Delivers an expiry to the listener registered under a native id. Unknown ids and timers
     * without a listener are ignored.
     * @param id the native timer id
     */
    public static void fireTimerEvent(int id) {
        // Hashtable.get is synchronized, but the listener is called after it returns. A listener
        // can therefore register or remove timers without blocking on the table.
        Entry e = (Entry) table.get(new Integer(id));
        if (e != null && e.listener != null) {
            e.listener.timerExpired(e.timer);
        }
    }
}
