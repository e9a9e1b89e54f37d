/*
 * Tests the scratchpad scheme, whose numbered pads are backed by host files and addressed with
 * optional pos and length parameters. sizes sets the host's pad sizes once, before any connection
 * opens; the cases here fit pad 0 holding 16 bytes and pad 1 holding 8. The tests write bytes and
 * read them back, check the file left on the host, and pin the statuses and exceptions for
 * conflicting opens, wrong modes, writes past a window and malformed URLs.
 */
package com.ixvano.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Host;

public class ScratchpadTest {

    @BeforeClass
    public static void sizes() {
        Host.set("SPsize", "16,8");
    }

    /**
     * Reads exactly n bytes and requires the stream to end there, so n must equal the byte count
     * from pos to the end of the window.
     */
    private static byte[] read(String url, int n) throws IOException {
        StreamConnection c = (StreamConnection) Connector.open(url, Connector.READ);
        DataInputStream in = c.openDataInputStream();
        byte[] b = new byte[n];
        in.readFully(b);
        assertEquals(-1, in.read());
        in.close();
        c.close();
        return b;
    }

    @Test
    public void writesAndReadsBackFromTheStore() throws Exception {
        // Opened without a mode, which Connector treats as READ_WRITE; pos=2,length=3 is a
        // three-byte window starting at byte 2.
        StreamConnection c = (StreamConnection) Connector.open("scratchpad:///1;pos=2,length=3");
        OutputStream out = c.openOutputStream();
        out.write("abc".getBytes());
        out.close();
        c.close();
        // The parameter names are also accepted in upper case.
        assertArrayEquals("abc".getBytes(), read("scratchpad:///1;POS=2,LENGTH=3", 3));
        // From pos 3 to the end of the 8-byte pad is 5 bytes, and the first two of them are the b
        // and c written at offsets 3 and 4.
        assertArrayEquals("bc".getBytes(), Arrays.copyOfRange(read("scratchpad:///1;pos=3", 5), 0, 2));
        // The host file is as long as the pad, with abc at offsets 2 to 4.
        byte[] stored = Files.readAllBytes(Host.file("scratchpad/1").toPath());
        assertEquals(8, stored.length);
        assertArrayEquals("abc".getBytes(), Arrays.copyOfRange(stored, 2, 5));
        // pos=end opens at the end of the pad, leaving nothing to read.
        assertEquals(0, read("scratchpad:///1;pos=end", 0).length);
    }

    /**
     * Writes 9 bytes and expects a ConnectionException with this status from either
     * openOutputStream or the write; the stream, if one was opened, and the connection are closed
     * afterwards.
     */
    private static void status(int status, String url, int mode) throws IOException {
        StreamConnection c = (StreamConnection) Connector.open(url, mode);
        OutputStream out = null;
        try {
            out = c.openOutputStream();
            out.write(new byte[9]);
            fail(url);
        } catch (ConnectionException e) {
            assertEquals(status, e.getStatus());
        } finally {
            if (out != null) {
                out.close();
            }
            c.close();
        }
    }

    @Test
    public void refusesSecondOpensWritesToReadAndWritesPastTheEnd() throws Exception {
        // While pad 0 is open for writing, a second open of it fails with status 3.
        Connection w = Connector.open("scratchpad:///0", Connector.WRITE);
        try {
            Connector.open("scratchpad:///0", Connector.READ);
            fail();
        } catch (ConnectionException e) {
            assertEquals(3, e.getStatus());
        }
        w.close();
        // A READ connection refuses an output stream with status 1, and 9 bytes written into an
        // 8-byte window fail with status 11.
        status(1, "scratchpad:///0", Connector.READ);
        status(11, "scratchpad:///0;pos=8,length=8", Connector.WRITE);
    }

    /**
     * Opens and closes at once, passing only when exactly the expected class is thrown.
     */
    private static void refused(Class<?> expected, String url) {
        try {
            Connector.open(url).close();
            fail(url);
        } catch (Exception e) {
            assertEquals(url, expected, e.getClass());
        }
    }

    @Test
    public void checksTheUrlAndBounds() {
        // Index 16, two slashes, a length without a pos, and a non-numeric pos are all malformed;
        // pos 16, and pos 10 with length 7, reach past the 16 bytes of pad 0, and pad 2 has no
        // entry among the two sizes given.
        refused(IllegalArgumentException.class, "scratchpad:///16");
        refused(IllegalArgumentException.class, "scratchpad://0");
        refused(IllegalArgumentException.class, "scratchpad:///0;length=1");
        refused(IllegalArgumentException.class, "scratchpad:///0;pos=x");
        refused(IOException.class, "scratchpad:///0;pos=16");
        refused(IOException.class, "scratchpad:///0;pos=10,length=7");
        refused(IOException.class, "scratchpad:///2");
    }
}
