/*
 * Checks MessageAgent's received, sent and draft folders, which are stored as text files under
 * host.dir/mail. Each file holds headers, a blank line, then the body. setUp writes three received
 * messages and one draft before each test and sets the permissions, the send answer and a sent
 * capacity of 3. The first test lists, reads, marks, deletes and sends; the second checks that the
 * stored draft counts toward capacity, then checks the size and argument limits and the send
 * permission.
 */
package com.ixvano.system;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.Host;

/** J42: the three message folders, read, marked, deleted and sent to. */
public class MessageFolderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("host.dir", dir.getRoot().getPath());
        Host.set("permissions", "mail,mail.send");
        Host.set("mail.send", "ok");
        // A capacity of 3 that the draft already takes one slot of, as capacityAndArgumentChecks
        // shows.
        Host.set("mail.sent.max", "3");
        // X-Seen marks message 1 as seen, and X-Data becomes getData's {1, 2, 3}.
        put("received/1", "From: a@example.com\nSubject: One\nDate: 1 Nov 2005 10:00 +0000\n"
                + "X-Seen: true\nX-Data: AQID\n\nfirst");
        put("received/2", "From: b@example.com\nSubject: Two\nDate: 3 Nov 2005 10:00 +0000\n\n2");
        put("received/5", "From: c@example.com\nSubject: Five\nDate: 2 Nov 2005 10:00 +0000\n\n5");
        put("draft/1", "To: d@example.com\nSubject: Draft\nDate: 4 Nov 2005 10:00 +0000\n"
                + "X-Recipient-State: 0\n\nunsent");
    }

    private void put(String name, String text) throws Exception {
        MailTest.put(dir.getRoot(), "mail/" + name + ".txt", text);
    }

    @Test
    public void foldersAreListedReadChangedAndSentTo() throws Exception {
        // Raised so that the three sends in this test stay under the limit.
        Host.set("mail.sent.max", "10");
        assertEquals(3, MessageAgent.size(MessageAgent.RECEIVED, false));
        // Passing true counts only unseen messages: 2 of 3, since message 1 is seen.
        assertEquals(2, MessageAgent.size(MessageAgent.RECEIVED, true));
        // Ids are listed newest first by Date header: 3 Nov (2), 2 Nov (5), 1 Nov (1).
        assertArrayEquals(new int[] {2, 5, 1}, MessageAgent.getIds(MessageAgent.RECEIVED, false));
        MessageReceived one = (MessageReceived) MessageAgent.getMessage(MessageAgent.RECEIVED, 1);
        assertEquals("One", one.getSubject());
        assertEquals("first", one.getBody());
        assertArrayEquals(new byte[] {1, 2, 3}, one.getData());
        assertEquals("a", MailTest.s(one.getFrom(1)));
        assertTrue(one.isSeen());

        // Once 2 is marked seen, only 5 remains unseen.
        MessageAgent.setSeen(2, true);
        assertTrue(MessageAgent.isSeen(2));
        assertArrayEquals(new int[] {5}, MessageAgent.getIds(MessageAgent.RECEIVED, true));
        MessageAgent.delete(MessageAgent.RECEIVED, 5);
        assertArrayEquals(new int[] {2, 1}, MessageAgent.getIds(MessageAgent.RECEIVED, false));

        // The first send goes to sent id 1 and keeps its recipients and data.
        assertTrue(MessageAgent.send("Data", new String[] {"x@example.com"}, "b", new byte[] {9}));
        MessageSent sent = (MessageSent) MessageAgent.getMessage(MessageAgent.SENT, 1);
        assertArrayEquals(new String[] {"x@example.com"}, sent.getRecipients());
        assertArrayEquals(new byte[] {9}, sent.getData());
        // A draft built from received message 1 with false is addressed to its sender, and once
        // sent it is stored as sent id 2.
        MessageDraft reply = new MessageDraft(one, false);
        assertEquals("a@example.com", MailTest.s(reply.getXRecipient()));
        assertTrue(MessageAgent.send(reply));
        assertEquals("a@example.com", MailTest.s(
                ((MessageSent) MessageAgent.getMessage(MessageAgent.SENT, 2)).getXRecipient(0)));

        // a stored draft, sent, leaves the draft folder for the sent folder
        MessageSent draft = (MessageSent) MessageAgent.getMessage(MessageAgent.DRAFT, 1);
        // Sending a draft built from the stored draft moves it: the draft folder empties, its body
        // becomes sent id 3, and draft/1.txt is removed.
        assertTrue(MessageAgent.send(new MessageDraft(draft, false)));
        assertEquals(0, MessageAgent.size(MessageAgent.DRAFT, false));
        assertEquals("unsent", MessageAgent.getMessage(MessageAgent.SENT, 3).getBody());
        assertFalse(new File(dir.getRoot(), "mail/draft/1.txt").exists());

        TokenizedVector to = new TokenizedVector("a@example.com", 50);
        to.setTokenString("b@example.com,c@example.com"); // a new To header replaces the old
        assertEquals("b@example.com,c@example.com", to.toAddressString(0));
    }

    @Test
    public void capacityAndArgumentChecks() throws Exception {
        String[] to = {"x@example.com"};
        assertTrue(MessageAgent.send("1", to, "b", null));
        // Two sends plus the stored draft reach the capacity of 3, so the third send fails with
        // STORE_FULL and the sent folder still holds 2.
        assertTrue(MessageAgent.send("2", to, "b", null)); // with the draft: 3, full
        try {
            MessageAgent.send("3", to, "b", null);
            fail();
        } catch (StoreException e) {
            assertEquals(StoreException.STORE_FULL, e.getStatus());
        }
        assertEquals(2, MessageAgent.size(MessageAgent.SENT, false));
        try {
            // The one-byte body plus 500 bytes of data makes 501, over the 500-byte limit.
            MessageAgent.send("s", to, "b", new byte[500]); // body and data over 500 bytes
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Message size overrun", e.getMessage());
        }
        try {
            MessageAgent.send(new MessageDraft());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No recipients are specified", e.getMessage());
        }
        // Folder 3 is refused, as is id 9 in folders 0 and 1.
        int[][] bad = {{3, 0}, {0, 9}, {1, 9}};
        for (int i = 0; i < bad.length; i++) {
            try {
                MessageAgent.getMessage(bad[i][0], bad[i][1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            MessageAgent.delete(MessageAgent.RECEIVED, 9);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Without mail.send permission, send throws SecurityException.
        Host.set("permissions", "mail");
        try {
            MessageAgent.send("s", to, "b", null);
            fail();
        } catch (SecurityException expected) {
        }
    }
}
