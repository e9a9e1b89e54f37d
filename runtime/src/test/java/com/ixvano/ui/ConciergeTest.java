/*
 * Starts LifeApp as a resident application after setting a wake-up resolution of 300 and a clock
 * tick of 40 on the host, then reads the system events it records. An expired wake-up timer
 * arrives as system event type 2 and a clock tick as type 3, each taken from LifeApp's queue with
 * a two-second limit. The second test deactivates the application, which it does only when the
 * FeliCa handler class is found, and checks that sleep ends with the wake-up event.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.Host;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** J6: a resident application started with -t 3 gets the wake-up and clock-tick events. */
public class ConciergeTest {
    private static LifeApp app;

    @BeforeClass
    public static void startApp() throws Throwable {
        // These are set before LifeApp.start so they are in place when the application comes up.
        Host.set("wakeup.resolution", "300");
        Host.set("clock.tick", "40");
        app = LifeApp.start("3");
    }

    @Test
    public void wakeupAndClockTick() throws Exception {
        app.setWakeupTimer(10); // raised to the resolution
        int left = app.getWakeupTimer();
        // The request of 10 is raised to 300, so the time left lies above 10 and at most 300.
        assertTrue(left > 10 && left <= 300);
        assertEquals("system 2 0", LifeApp.next(2000));
        // After the timer fires, it reads -1, meaning no timer is set.
        assertEquals(-1, app.getWakeupTimer());
        app.setClockTick(true);
        assertEquals("system 3 0", LifeApp.next(2000));
        assertEquals("system 3 0", LifeApp.next(2000));
        app.setClockTick(false);
        app.setWakeupTimer(400);
        app.resetWakeupTimer();
        assertEquals(-1, app.getWakeupTimer());
        // Waits out any tick already under way and clears the queue, so the null below shows that
        // both ticks and the reset timer have stopped.
        LifeApp.settle(300);
        assertNull(LifeApp.next(200));
    }

    @Test
    public void deactivateAndSleepUntilWakeup() throws Exception {
        try {
            app.sleep(); // only once deactivated
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            // expected
        }
        try {
            app.setWakeupTimer(-1);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
        // deactivate closes FeliCa, whose stand-in is another job's
        Assume.assumeTrue(IApplication.class.getResource("/host/device/felica/FelicaHandler.class") != null);
        app.deactivate();
        assertFalse(IApplication.isActive());
        try {
            // Once deactivated, the application may no longer launch others.
            app.launch(IApplication.LAUNCH_AS_LAUNCHER, new String[] {"1"});
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            // expected
        }
        app.setWakeupTimer(300);
        app.sleep();
        // sleep returns with the host's sleeping flag set, and the wake-up event clears it again.
        assertTrue(host.ui.MApplication.sleeping);
        assertEquals("system 2 0", LifeApp.next(2000));
        assertFalse(host.ui.MApplication.sleeping);
    }
}
