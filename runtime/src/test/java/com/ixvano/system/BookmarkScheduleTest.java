/*
 * Checks that Bookmark and Schedule pass their entries to the host, which appends them to text
 * files under host.dir. Each test gets a fresh temporary folder and host settings for the
 * registration answer and the number of supported schedule types. The first test reads the files
 * back; the second checks a type the host does not support and a cancelled registration.
 */
package com.ixvano.system;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixvano.util.ScheduleDate;

import host.Host;

/** J45: a bookmark and an appointment reach the host, which records what it receives. */
public class BookmarkScheduleTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        // TemporaryFolder is new for each test, so records from earlier tests never show up here.
        System.setProperty("host.dir", dir.getRoot().getPath());
        Host.set("registration", "ok");
        Host.set("schedule.types", "5");
    }

    private static List<String> lines(String name) throws Exception {
        return Files.readAllLines(Host.file(name).toPath());
    }

    @Test
    public void bookmarkAndAppointmentAreRecorded() throws Exception {
        assertEquals(0, Bookmark.addEntry("Example", null));
        ScheduleDate d = new ScheduleDate(ScheduleDate.WEEKLY);
        d.set(Calendar.HOUR_OF_DAY, 9);
        d.set(Calendar.MINUTE, 30);
        StringBuilder name = new StringBuilder();
        // Builds a 101-character name cycling a to z; the record keeps only the first 100
        // characters.
        for (int i = 0; i < 101; i++) {
            name.append((char) ('a' + i % 26));
        }
        assertEquals(5, Schedule.getSupportedTypes());
        assertTrue(Schedule.addEntry(name.toString(), d, true));
        assertEquals("Example\t", lines("bookmarks.txt").get(0));
        String line = lines("schedule.txt").get(0);
        // A weekly date at 9:30 is recorded as type 4 with "09:30 weekday", and the true flag is
        // recorded as "before".
        assertTrue(line, line.startsWith("type 4 ") && line.contains(" 09:30 weekday "));
        assertTrue(line, line.endsWith(" before\t" + name.substring(0, 100)));
    }

    @Test
    public void unsupportedTypeAndCancelFail() throws Exception {
        // With schedule.types at 5 a daily entry is refused with false, while a null name and date
        // are accepted.
        assertFalse(Schedule.addEntry("Daily", new ScheduleDate(ScheduleDate.DAILY), false));
        assertTrue(Schedule.addEntry(null, null, false));
        // A cancel answer turns into InterruptedOperationException.
        Host.set("registration", "cancel");
        try {
            Bookmark.addEntry("Example", "http://example.com/");
            fail();
        } catch (InterruptedOperationException expected) {
        }
    }
}
