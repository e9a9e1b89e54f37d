package com.ixvano.system;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixvano.lang.XString;

import host.Host;

/** J41: mail sent through the mailer (recorded in the sent folder) and the last incoming mail. */
public class MailTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("host.dir", dir.getRoot().getPath());
        Host.set("permissions", "mail,mail.send");
        Host.set("mail.send", "ok");
        Host.active = true;
    }

    static void put(File root, String name, String text) throws IOException {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private String sent(int id) throws IOException {
        File f = new File(dir.getRoot(), "mail/sent/" + id + ".txt");
        return f.isFile() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    @Test
    public void sendsAndReadsTheLastIncomingMail() throws Exception {
        assertNull(MailAgent.getLastIncoming());
        put(dir.getRoot(), "phonebook/4.txt", "4\nSato\n\n\n\n\n\n\nhanako@example.com\n\n\n0");
        put(dir.getRoot(), "mail/received/1.txt", "From: old@example.com\nSubject: Old\n\nold\n");
        put(dir.getRoot(), "mail/received/2.txt", "From: Hanako <hanako@example.com>\n"
                + "To: me@example.com\nSubject: Lunch\nDate: Tue, 15 Nov 2005 12:01:30 +0900\n\nNoon?");
        Mail m = MailAgent.getLastIncoming();
        assertEquals("Lunch", s(m.getSubject()));
        assertEquals("hanako@example.com", s(m.getFrom(0)));
        assertEquals("hanako", s(m.getFrom(1)));
        assertEquals("example.com", s(m.getFrom(2)));
        assertNull(m.getPhoneBookID()); // the lookup takes the whole From header
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+09:00"));
        c.set(2005, Calendar.NOVEMBER, 15, 12, 1, 30);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd mm").format(c.getTime()),
                s(m.getDateString("yyyy/MM/dd mm")));

        put(dir.getRoot(), "mail/received/3.txt", "From: hanako@example.com\nSubject: Again\n\n");
        assertArrayEquals(new int[] {4, 0}, MailAgent.getLastIncoming().getPhoneBookID()[0]);

        assertTrue(MailAgent.send("Hi", new String[] {"a@example.com", "b@example.com"}, "1\r\n2"));
        assertTrue(sent(1).startsWith("To: a@example.com,b@example.com\nSubject: Hi\nDate: "));
        assertTrue(sent(1).endsWith("\n\n1\r\n2"));
        assertTrue(MailAgent.send("Re", m.getFrom(0), null));
        assertTrue(sent(2).startsWith("To: hanako@example.com\nSubject: Re\n"));
        MailDraft d = new MailDraft("Draft", new String[] {"a@example.com"}, "body");
        d.addRecipient("c@example.com");
        assertTrue(MailAgent.send(d));
        assertTrue(sent(3).startsWith("To: a@example.com,c@example.com\nSubject: Draft\n"));
        d = new MailDraft("Draft", m.getFrom(0), "body");
        d.setRecipients(null); // clears the XString recipient too
        d.addRecipient("c@example.com");
        assertArrayEquals(new String[] {"c@example.com"}, d.getRecipients());
    }

    static String s(XString x) {
        return SystemPrivateXString.loadXStringValue(x);
    }

    @Test
    public void sendChecksItsArguments() throws Exception {
        String[] to = {"a@example.com"};
        refused("0123456789012345678901234567890", "body", to); // subject over 30 bytes
        refused("a\tb", "body", to);
        refused("s", "a\u0001b", to);
        refused("s", "b", new String[] {"a@example.com", ""});
        refused("s", "b", new String[] {"a@example.com", "b@\u3042"});
        refused("s", "b", new String[] {"1@x", "2@x", "3@x", "4@x", "5@x", "6@x"});
        try {
            MailAgent.send("s", new String[] {null}, "b");
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            new MailDraft("s", new String[] {"1@x", "2@x", "3@x", "4@x", "5@x", "6@x"}, "b");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Too many addresses", e.getMessage());
        }
        try {
            new MailDraft().setBody("\u0000");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(sent(1));
    }

    private static void refused(String subject, String body, String[] to) throws Exception {
        try {
            MailAgent.send(subject, to, body);
            fail(subject + " " + body);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void permissionStateAndTheUsersAnswer() throws Exception {
        Host.set("permissions", "mail");
        try {
            MailAgent.send("s", new String[] {"a@example.com"}, "b");
            fail();
        } catch (SecurityException expected) {
        }
        Host.set("permissions", "mail.send");
        try {
            MailAgent.getLastIncoming();
            fail();
        } catch (SecurityException expected) {
        }
        Host.active = false;
        try {
            MailAgent.send(new MailDraft());
            fail();
        } catch (com.ixvano.lang.IllegalStateException expected) {
        } finally {
            Host.active = true;
        }
        Host.set("mail.send", "cancel");
        try {
            MailAgent.send("s", new String[] {"a@example.com"}, "b");
            fail();
        } catch (InterruptedOperationException expected) {
        }
        Host.set("mail.send", "error");
        try {
            MailAgent.send("s", new String[] {"a@example.com"}, "b");
            fail();
        } catch (MailException expected) {
        }
        assertNull(sent(1));
    }
}
