/*
 * Starts LifeApp with launch type 0, then checks what launch, the launch-time calls and the
 * resident-only calls do for it. The host records each accepted launch in
 * host.ui.IApplication.launches as its operation code and parameters, so a refused launch shows up
 * as that list not growing. Launch times come from the host's schedule setting, are parsed into
 * ScheduleDate objects, and need the Trusted permission. Because the class shares one application,
 * each test resets the host settings it changes.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixvano.util.ScheduleDate;

import java.util.Calendar;

import host.Host;

import org.junit.BeforeClass;
import org.junit.Test;

/** J4 launches, J5 launch times, and the resident-only calls refused to other launch types. */
public class LaunchTest {
    private static LifeApp app;

    @BeforeClass
    public static void startApp() throws Throwable {
        app = LifeApp.start("0");
    }

    @Test
    public void launchReachesHost() {
        // The list is cleared so the string holds only these two launches: code 4 for
        // LAUNCH_AS_LAUNCHER and 11 for LAUNCH_CHAT, each with its arguments.
        host.ui.IApplication.launches.clear();
        app.launch(IApplication.LAUNCH_AS_LAUNCHER, new String[] {"12"});
        app.launch(IApplication.LAUNCH_CHAT, new String[] {"x"}); // no chat: not checked
        assertEquals("[4 [12], 11 [x]]", host.ui.IApplication.launches.toString());
    }

    @Test
    public void launchArgumentChecks() {
        // With chat enabled on the host, chat arguments are checked, so a non-numeric id fails
        // just as it does for the launcher.
        Host.set("launch.chat", "true");
        refused(NullPointerException.class, IApplication.LAUNCH_AS_LAUNCHER, null);
        // An empty array is refused just like null, both with NullPointerException.
        refused(NullPointerException.class, IApplication.LAUNCH_AS_LAUNCHER, new String[0]);
        refused(NumberFormatException.class, IApplication.LAUNCH_AS_LAUNCHER, new String[] {"x"});
        refused(NumberFormatException.class, IApplication.LAUNCH_CHAT, new String[] {"x"});
        Host.set("launch.chat", null);
    }

    @Test
    public void chatWithPhoneBookAddresses() throws Exception {
        java.io.File entry = Host.file("phonebook/907.txt");
        // Writes entry 907, holding a name and a single mail address, into the host's phonebook
        // folder.
        java.nio.file.Files.write(entry.toPath(),
                "907\nHana\n\n\n\n\n\n\nhana@example.com\n\n\n".getBytes("UTF-8"));
        Host.set("launch.chat", "true");
        try {
            host.ui.IApplication.launches.clear();
            // The first two values pick entry 907 and its address at index 0, and the extra 5
            // reaches the host as given.
            app.launch(IApplication.LAUNCH_CHAT, new String[] {"907", "0", "5"});
            assertEquals("[11 [907, 0, 5]]", host.ui.IApplication.launches.toString());
            // Index 1 names a second address that the entry lacks, and 908 has no entry file, so
            // both launches are refused.
            refused(IllegalArgumentException.class, IApplication.LAUNCH_CHAT, new String[] {"907", "1"});
            refused(IllegalArgumentException.class, IApplication.LAUNCH_CHAT, new String[] {"908", "0"});
        } finally {
            entry.delete();
            Host.set("launch.chat", null);
        }
    }

    private static void refused(Class<?> expected, int operation, String[] params) {
        // The size is taken first, so a refused call is also shown to have recorded nothing.
        int before = host.ui.IApplication.launches.size();
        try {
            app.launch(operation, params);
            fail();
        } catch (RuntimeException e) {
            assertEquals(expected, e.getClass());
        }
        assertEquals(before, host.ui.IApplication.launches.size());
    }

    @Test
    public void launchTimesFromTheHost() {
        Host.set("permissions", "Trusted");
        // Tracing the asserts: the first slot gives 2027, month 0 (January), date 15 and hour 9.
        // In the second slot, the third field 2 is Calendar.MONDAY, at 7:05. The third slot, x@,
        // is unparsable.
        Host.set("schedule", "1@2027/0/0/15/9/30;4@0/0/2/0/7/5;x@;");
        ScheduleDate once = app.getLaunchTime(0);
        assertEquals(ScheduleDate.ONETIME, once.getType());
        assertEquals(2027, once.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, once.get(Calendar.MONTH));
        assertEquals(15, once.get(Calendar.DATE));
        assertEquals(9, once.get(Calendar.HOUR_OF_DAY));
        ScheduleDate weekly = app.getLaunchTime(1);
        assertEquals(Calendar.MONDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, weekly.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, weekly.get(Calendar.MINUTE));
        assertNull(app.getLaunchTime(2)); // unparsable entry
        try {
            app.getLaunchTime(3);
            fail();
        } catch (IllegalArgumentException e) {
            // expected: three slots
        }
        // Once Trusted is removed, even a valid slot is refused.
        Host.set("permissions", null);
        try {
            app.getLaunchTime(0);
            fail();
        } catch (SecurityException e) {
            // expected: not trusted
        }
    }

    @Test
    public void weeklyDateKeepsItsWeekday() {
        // The weekday set here must read back unchanged; setLaunchTime then accepts slot 2 but
        // refuses 3 and -1.
        ScheduleDate sd = new ScheduleDate(ScheduleDate.WEEKLY);
        sd.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        sd.set(Calendar.HOUR_OF_DAY, 7);
        assertEquals(Calendar.MONDAY, sd.get(Calendar.DAY_OF_WEEK));
        app.setLaunchTime(2, sd);
        for (int i : new int[] {3, -1}) { // the slots getLaunchTime refuses
            try {
                app.setLaunchTime(i, sd);
                fail();
            } catch (IllegalArgumentException e) {
                // expected: three slots
            }
        }
    }

    @Test
    public void residentCallsRefusedOutsideType3() {
        // Each resident-only call is wrapped as a Runnable, and with launch type 0 every one must
        // throw the library's IllegalStateException.
        Runnable[] calls = {() -> app.setWakeupTimer(100), app::getWakeupTimer,
            app::resetWakeupTimer, () -> app.setClockTick(true), app::deactivate, app::sleep};
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (com.ixvano.lang.IllegalStateException e) {
                // expected
            }
        }
    }
}
