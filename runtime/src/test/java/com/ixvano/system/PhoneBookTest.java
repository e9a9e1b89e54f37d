/*
 * Checks phone-book entries against a host directory that each test gets afresh, with the host's
 * registration prompt set to accept. Entries are added either from plain arguments or through a
 * PhoneBookParam. They are read back by id or through the host-driven choice, and looked up by
 * phone number or mail address, where each match is an id paired with the index of the matching
 * field. Further tests write entry files straight into the host's phonebook folder to check how
 * short or carriage-return records are read. Others check the validation PhoneBookParam applies to
 * its values.
 */
package com.ixvano.system;

import static org.junit.Assert.*;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixvano.lang.XString;

import host.Host;

/** J38: the phone book's entries, as the host stores them and the program reads them back. */
public class PhoneBookTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        // This is set in each test because the folder rule is per test, so entry files never carry
        // over between tests.
        System.setProperty("host.dir", dir.getRoot().getPath());
        Host.set("registration", "ok");
    }

    static String s(XString x) {
        return SystemPrivateXString.loadXStringValue(x);
    }

    @Test
    public void addedEntriesReadBackAndAreFound() throws Exception {
        int[] taro = PhoneBook.addEntry("Yamada Taro", "yamada", new String[] {"0312345678"},
                new String[] {"taro@example.com"}, "Nobody");
        PhoneBookParam p = new PhoneBookParam();
        p.setName(PhoneBookParam.PART_FAMILY, "Sato");
        p.setName(PhoneBookParam.PART_GIVEN, "Hanako");
        p.setKana(PhoneBookParam.PART_GIVEN, "hanako");
        // The empty string leaves slot 0 undefined and the later addPhoneNumber fills it. The
        // stored entry therefore has the 03 number at index 0 and the 090 number at index 1, as
        // the lookups below confirm.
        p.setPhoneNumbers(new String[] {"", "09011112222"});
        p.addPhoneNumber("0312345678");
        p.addMailAddress("hanako@example.com");
        int hanako = PhoneBook.addEntry(p)[0];

        PhoneBook e = PhoneBook.getEntry(taro[0]);
        assertEquals(taro[0], e.getId());
        assertEquals("Yamada Taro", s(e.getName()));
        assertEquals("yamada", s(e.getKana()));
        // Part 1 gives the local part before the @, and part 2 gives the domain after it.
        assertEquals("taro", s(e.getMailAddress(0, 1)));
        assertEquals("example.com", s(e.getMailAddresses(2)[0]));
        assertEquals(0, e.getGroupId());

        Host.set("phonebook.select", String.valueOf(hanako));
        e = PhoneBook.selectEntry();
        // The full name is the family part and the given part joined with no separator.
        assertEquals("SatoHanako", s(e.getName()));
        assertEquals("Hanako", s(e.getName(PhoneBookParam.PART_GIVEN)));
        assertEquals("hanako", s(e.getKana(PhoneBookParam.PART_GIVEN)));
        assertEquals(2, e.getPhoneNumbers().length);
        assertEquals("09011112222", s(e.getPhoneNumber(1)));

        // Both entries hold this number, so two matches come back, each as {id, field index}, with
        // Taro's first.
        int[][] ids = PhoneBook.getIdFromNumber("0312345678");
        assertArrayEquals(new int[] {taro[0], 0}, ids[0]);
        assertArrayEquals(new int[] {hanako, 0}, ids[1]);
        assertArrayEquals(new int[] {hanako, 1}, PhoneBook.getIdFromNumber("09011112222")[0]);
        assertArrayEquals(new int[] {hanako, 0}, PhoneBook.getIdFromAddress("hanako@example.com")[0]);
        // An address that matches nothing gives null, not an empty array.
        assertNull(PhoneBook.getIdFromAddress("nobody@example.com"));
    }

    @Test
    public void paramChecksItsValues() {
        // Each of these is rejected: thirteen digits, a hyphen, and a leading space.
        String[] bad = {"0123456789012", "03-1234", " 0312"};
        for (int i = 0; i < bad.length; i++) {
            PhoneBookParam q = new PhoneBookParam();
            try {
                q.setPhoneNumbers(new String[] {bad[i]});
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
            }
            // A rejected setPhoneNumbers leaves nothing behind, so the add lands at index 0.
            q.addPhoneNumber("0312"); // the rejected field stays undefined
            assertEquals("0312", q.getPhoneNumber(0));
        }
        try {
            // Four numbers are more than a param takes; the constructor below accepts three.
            new PhoneBookParam().setPhoneNumbers(new String[] {"1", "2", "3", "4"});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        PhoneBookParam q = new PhoneBookParam();
        try {
            // A non-ASCII letter in the address makes it invalid.
            q.setMailAddresses(new String[] {"t\u00e4ro@example.com"});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        q.addMailAddress("taro@example.com");
        assertEquals("taro@example.com", q.getMailAddress(0));
        // The constructor fills all three number slots, so one more add throws the library's own
        // IllegalStateException, not java.lang's.
        PhoneBookParam p = new PhoneBookParam("n", null, new String[] {"1", "2", "3"}, null, 5);
        try {
            p.addPhoneNumber("4");
            fail();
        } catch (com.ixvano.lang.IllegalStateException expected) {
        }
        // Setting a group name resets the group id to -1 and stores the name trimmed.
        p.setGroupName(" Family ");
        assertEquals(-1, p.getGroupId());
        assertEquals("Family", p.getGroupName());
    }

    @Test
    public void missingOrShortEntriesAndUnknownGroupsFail() throws Exception {
        assertStatus(StoreException.NOT_FOUND, 999, null);
        // This record has only an id and one field line, and reading it reports NOT_FOUND, just
        // like a missing id.
        FileOutputStream out = new FileOutputStream(Host.file("phonebook/7.txt"));
        out.write("7\nshort\n".getBytes());
        out.close();
        assertStatus(StoreException.NOT_FOUND, 7, null);
        // Adding with group id 42, which no group has, fails with NOT_FOUND.
        assertStatus(StoreException.NOT_FOUND, -1, new PhoneBookParam("n", null, null, null, 42));
        Host.set("phonebook.select", "");
        assertNull(PhoneBook.selectEntry());
    }

    @Test
    public void selectedRecordWithCarriageReturnsKeepsItsId() throws Exception {
        FileOutputStream out = new FileOutputStream(Host.file("phonebook/8.txt"));
        // The record uses CRLF line ends and has twelve lines; its id must still come back as 8
        // despite the carriage return.
        out.write("8\r\nSato\r\nJiro\r\n\r\n\r\n0399\r\n\r\n\r\n\r\n\r\n\r\n0".getBytes());
        out.close();
        Host.set("phonebook.select", "8");
        assertEquals(8, PhoneBook.selectEntry().getId());
    }

    /**
     * Calls addEntry when a param is given and getEntry otherwise. It passes only if that call
     * throws a StoreException with the expected status.
     */
    private static void assertStatus(int status, int id, PhoneBookParam add) throws Exception {
        try {
            if (add != null) {
                PhoneBook.addEntry(add);
            } else {
                PhoneBook.getEntry(id);
            }
            fail();
        } catch (StoreException e) {
            assertEquals(status, e.getStatus());
        }
    }

    @Test(expected = InterruptedOperationException.class)
    public void cancelledRegistrationIsInterrupted() throws Exception {
        // When the prompt is cancelled, even an empty param is interrupted rather than stored.
        Host.set("registration", "cancel");
        PhoneBook.addEntry(new PhoneBookParam());
    }
}
