/*
 * Checks the phone utility. Calls made with a String and with an XString are expected to reach the
 * host's call list in order. getProperty returns the user id and terminal id from the host
 * settings, and null for any other key, including the empty key and null.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvano.lang.XString;
import com.ixvano.util.Phone;

import host.Host;

import org.junit.Test;

/** J23: calls reach the host; the terminal and user ids come from the settings. */
public class PhoneTest {

    @Test
    public void callAndProperties() {
        // The number is built as an XString through UiPrivateXString, so that call(XString) is
        // exercised alongside call(String).
        XString number = UiPrivateXString.createXString();
        UiPrivateXString.saveXStringValue(number, "0312345678");
        Phone.call("117");
        Phone.call(number);
        assertEquals("[117, 0312345678]", host.util.Phone.calls.toString());
        Host.set("user-id", "U1");
        assertEquals("U1", Phone.getProperty(Phone.USER_ID));
        assertEquals(Host.get("terminal-id", null), Phone.getProperty(Phone.TERMINAL_ID));
        assertNull(Phone.getProperty("other"));
        assertNull(Phone.getProperty(""));
        assertNull(Phone.getProperty(null));
    }

    @Test(expected = NullPointerException.class)
    public void nullXStringRefused() {
        // A null XString is expected to fail with NullPointerException.
        Phone.call((XString) null);
    }
}
