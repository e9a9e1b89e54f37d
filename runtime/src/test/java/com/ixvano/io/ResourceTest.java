package com.ixvano.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import org.junit.Test;

public class ResourceTest {

    @Test
    public void readsAPackagedResource() throws Exception {
        String url = "resource:///com/ixvano/io/ResourceTest.class";
        InputConnection c = (InputConnection) Connector.open(url, Connector.READ);
        InputStream in = c.openDataInputStream();
        // A relative name passed to getResourceAsStream resolves against this class's package, so
        // it reads the same file as the absolute URL.
        byte[] expected = readAll(getClass().getResourceAsStream("ResourceTest.class"));
        assertArrayEquals(expected, readAll(in));
        c.close();
        // the short ways open the resource for reading
        assertArrayEquals(expected, readAll(Connector.openInputStream(url)));
        assertArrayEquals(expected, readAll(Connector.openDataInputStream(url)));
    }

    /**
     * Reads one byte at a time until the end of the stream, then closes the stream.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Passes only when the open throws exactly this class, not a subclass.
     */
    private static void refused(Class<?> expected, String url, int mode) {
        try {
            Connector.open(url, mode);
            fail(url);
        } catch (Exception e) {
            assertEquals(url, expected, e.getClass());
        }
    }

    @Test
    public void refusesMissingResourcesBadUrlsAndWriting() {
        // A missing file raises ConnectionNotFoundException and READ_WRITE raises
        // IllegalArgumentException, as does a URL with two slashes, which leaves a.txt where the
        // host would be; a .. segment and a colon are refused as security errors.
        refused(ConnectionNotFoundException.class, "resource:///no/such.txt", Connector.READ);
        refused(IllegalArgumentException.class, "resource:///com/ixvano/io/ResourceTest.class",
                Connector.READ_WRITE);
        refused(IllegalArgumentException.class, "resource://a.txt", Connector.READ);
        refused(SecurityException.class, "resource:///a/../b.txt", Connector.READ);
        refused(SecurityException.class, "resource:///a:b", Connector.READ);
    }
}
