/*
 * Checks the last call record that the host builds from its call.in and call.out settings,
 * including the record's link to a phone-book entry added first, and checks DateStringGenerator's
 * pattern letters and quoting. getDateString on a record throws for a bad pattern, whereas
 * DateStringGenerator returns null.
 */
package com.ixvano.system;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.Host;

/** J40: the last call record from the host's log, its phone-book id and its date patterns. */
public class CallRecordTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void lastIncomingCallReadsWithItsEntryAndDate() throws Exception {
        System.setProperty("host.dir", dir.getRoot().getPath());
        // addEntry returns ids, and the record later reports the match as the pair {id, 0}.
        int id = PhoneBook.addEntry("Taro", null, new String[] {"0312345678"}, null, null)[0];
        // The host date is year/month/day then 24-hour time; 21:07 formats as "9:07 PM".
        Host.set("call.in.date", "2024/11/05 21:07");
        Host.set("call.in.succeeded", "true");
        Host.set("call.in.number", "0312345678");
        CallRecord r = CallRecord.getLastRecord(CallRecord.CALL_IN);
        assertEquals("0312345678", SystemPrivateXString.loadXStringValue(r.getPhoneNumber()));
        assertTrue(r.isSucceeded().booleanValue());
        assertArrayEquals(new int[] {id, 0}, r.getPhoneBookID()[0]);
        assertEquals("Nov 5, 2024 Tuesday 9:07 PM", SystemPrivateXString.loadXStringValue(
                r.getDateString("MMM d, yyyy EEEE h:mm a")));
        // Neither an empty date nor a date without a time yields a record.
        Host.set("call.out.date", "");
        assertNull(CallRecord.getLastRecord(CallRecord.CALL_OUT));
        Host.set("call.out.date", "2024/11/5");
        assertNull(CallRecord.getLastRecord(CallRecord.CALL_OUT));
        try {
            // The unknown letter q is refused.
            r.getDateString("q");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void datePatterns() {
        Calendar c = Calendar.getInstance();
        c.set(2009, Calendar.MARCH, 1, 0, 5);
        // At 00:05, H gives 24 and K gives 0, while h gives 12; yy gives 09, M gives 3 and dd
        // gives 01.
        assertEquals("09/3/01 24:05 0:05 12AM", DateStringGenerator.getDateString(c, "yy/M/dd H:mm K:mm ha"));
        // Backquotes enclose literal text, and a doubled backquote gives one backquote.
        assertEquals("at ` Sun Mar", DateStringGenerator.getDateString(c, "`at` `` E MMM"));
        // An unclosed quote, an unknown letter or unquoted digits give null.
        assertNull(DateStringGenerator.getDateString(c, "yyyy `open"));
        assertNull(DateStringGenerator.getDateString(c, "yyyy q"));
        assertNull(DateStringGenerator.getDateString(c, "12:00"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCallTypeFails() {
        // Type 2 is neither CALL_IN nor CALL_OUT here and is refused.
        CallRecord.getLastRecord(2);
    }
}
