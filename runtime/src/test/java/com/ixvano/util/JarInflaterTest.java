/*
 * jar() builds an in-memory ZIP holding a directory entry res/ and a deflated res/a.txt. The tests
 * read it through the stream and byte-array constructors and check the lookup rules and the closed
 * state. They also check that malformed data fails with JarFormatException.
 */
package com.ixvano.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Reading files from a JAR held in memory. */
public class JarInflaterTest {

    private static final String TEXT = "a deflated entry, a deflated entry, a deflated entry";

    private static byte[] jar() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        // putNextEntry also ends the entry before it, so res/ holds no data.
        z.putNextEntry(new ZipEntry("res/"));
        z.putNextEntry(new ZipEntry("res/a.txt"));
        z.write(TEXT.getBytes());
        // close writes the central directory. Without it the bytes would not be a whole archive.
        z.close();
        return b.toByteArray();
    }

    /**
     * readFully throws EOFException if the stream holds fewer than size bytes.
     */
    private static String read(InputStream in, long size) throws Exception {
        byte[] b = new byte[(int) size];
        new DataInputStream(in).readFully(b);
        return new String(b);
    }

    @Test
    public void readsAnEntry() throws Exception {
        JarInflater j = new JarInflater(new ByteArrayInputStream(jar()));
        assertEquals(TEXT.length(), j.getSize("res/a.txt"));
        assertEquals(TEXT, read(j.getInputStream("res/a.txt"), j.getSize("res/a.txt")));
        j.close();
        // a stream whose data comes in parts is read to its end
        byte[] b = jar();
        // The split at byte 20 means a single read returns at most the first 20 bytes. JarInflater
        // has to keep reading to reach the rest.
        j = new JarInflater(new SequenceInputStream(new ByteArrayInputStream(b, 0, 20),
                new ByteArrayInputStream(b, 20, b.length - 20)));
        assertEquals(TEXT.length(), j.getSize("res/a.txt"));
        j.close();
    }

    @Test
    public void entryLookup() throws Exception {
        JarInflater j = new JarInflater(jar());
        // A directory entry, a bare file name and a name with a leading slash all give null. An
        // unknown name gives size -1.
        assertNull(j.getInputStream("res/"));
        assertNull(j.getInputStream("a.txt"));
        assertNull(j.getInputStream("/res/a.txt"));
        assertEquals(-1, j.getSize("res/b.txt"));
        j.close();
        try {
            j.getInputStream("res/a.txt");
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            assertEquals("Already closed", e.getMessage());
        }
    }

    @Test
    public void badDataIsRefused() throws Exception {
        byte[] whole = jar();
        // The inputs are non-ZIP text, no bytes at all, and the archive with its last 10 bytes cut
        // off. Each must give the same message.
        byte[][] bad = {"not a jar".getBytes(), new byte[0], Arrays.copyOf(whole, whole.length - 10)};
        for (byte[] b : bad) {
            try {
                new JarInflater(b);
                fail();
            } catch (JarFormatException e) {
                assertEquals("Invalid JAR format", e.getMessage());
            }
        }
    }
}
