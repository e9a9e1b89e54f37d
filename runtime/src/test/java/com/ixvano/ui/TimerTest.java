/*
 * The tests run inside an application started once with LifeApp.start("0"). Timer listeners and
 * Recorder canvases add strings to LifeApp.seen. LifeApp.next(ms) takes the next string and is
 * expected to return null when none arrives in time. LifeApp.settle lets pending expiries drain
 * before silence is checked. Misuse in the wrong timer state surfaces as UIException status 1,
 * which assertStatus checks.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import com.ixvano.util.Timer;
import com.ixvano.util.TimerListener;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Events;

/** J17 application timers and J18 canvas short timers: host timers post event 7. */
public class TimerTest {
    /**
     * One shared listener, so every Timer expiry shows up as "timer".
     */
    private static final TimerListener RECORD = new TimerListener() {
        public void timerExpired(Timer source) {
            LifeApp.seen.add("timer");
        }
    };

    @BeforeClass
    public static void startApp() throws Throwable {
        LifeApp.start("0");
    }

    @Test
    public void timerRepeatsUntilStopped() throws Exception {
        final Timer t = new Timer();
        t.setTime(30);
        t.setRepeat(true);
        t.setListener(RECORD);
        t.start();
        for (int i = 0; i < 3; i++) {
            assertEquals("timer", LifeApp.next(2000));
        }
        // The private id is read by reflection so that a late expiry event can be forged for the
        // stopped timer.
        Field id = Timer.class.getDeclaredField("id");
        id.setAccessible(true);
        int stopped = id.getInt(t);
        t.stop();
        // Settling first drains real expiries already queued, so the assertNull below sees only
        // the forged event.
        LifeApp.settle(300);
        // an expiry still queued when the timer stopped reaches no one
        Events.post(Display.TIMER_EXPIRED_EVENT, stopped, 0);
        assertNull(LifeApp.next(200));
        // A stopped timer can be started again. After dispose it delivers nothing.
        t.start();
        assertEquals("timer", LifeApp.next(2000));
        t.dispose();
        LifeApp.settle(300);
        assertNull(LifeApp.next(200));
    }

    @Test
    public void timerStateErrors() throws Exception {
        final Timer t = new Timer();
        t.setTime(100000);
        t.start();
        // While running, start, setTime and setRepeat are all refused with status 1.
        assertStatus(1, t::start);
        assertStatus(1, () -> t.setTime(5));
        assertStatus(1, () -> t.setRepeat(true));
        t.stop();
        try {
            // A negative time is refused as an argument error even on a stopped timer.
            t.setTime(-1);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
        t.setTime(10);
        t.setListener(RECORD);
        t.start();
        assertEquals("timer", LifeApp.next(2000));
        t.start(); // a one-shot timer that expired may start again
        assertEquals("timer", LifeApp.next(2000));
        t.dispose();
        // A second dispose does not throw. After it, start and getResolution give status 1.
        t.dispose();
        assertStatus(1, t::start);
        assertStatus(1, t::getResolution);
    }

    /**
     * fail() throws AssertionError, which is not a UIException, so a call that returns normally
     * still fails the test. Other exception types propagate as they are.
     */
    static void assertStatus(int status, Runnable call) {
        try {
            call.run();
            fail();
        } catch (UIException e) {
            assertEquals(status, e.getStatus());
        }
    }

    @Test
    public void shortTimerReachesItsCurrentCanvas() throws Exception {
        LifeApp.Recorder shown = new LifeApp.Recorder();
        Display.setCurrent(shown);
        // The repeating timer with id 5 reaches the current canvas as "canvas 7 5", twice. A start
        // while it runs gives status 1.
        ShortTimer st = ShortTimer.getShortTimer(shown, 5, 30, true);
        st.start();
        assertEquals("canvas 7 5", LifeApp.next(2000));
        assertEquals("canvas 7 5", LifeApp.next(2000));
        assertStatus(1, st::start);
        st.stop();
        LifeApp.settle(300);
        // a timer whose canvas is not current is not armed
        ShortTimer hidden = ShortTimer.getShortTimer(new LifeApp.Recorder(), 6, 10, false);
        hidden.start();
        assertNull(LifeApp.next(200));
        // one id names one timer: asking again disposes the first
        ShortTimer again = ShortTimer.getShortTimer(shown, 5, 10, false);
        assertStatus(1, st::start);
        again.start();
        assertEquals("canvas 7 5", LifeApp.next(2000));
        assertNull(LifeApp.next(200));
    }
}
