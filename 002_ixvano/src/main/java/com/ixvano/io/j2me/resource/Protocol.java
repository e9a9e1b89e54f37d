package com.ixvano.io.j2me.resource;

import com.sun.cldc.io.ConnectionBase;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * This class is a resource's implementation.<br>
 */
public class Protocol extends ConnectionBase implements InputConnection {
    /**
     * Resource name for native part
     */
    private String name;

    /**
     * Not supported for this protocol; connections are made by openPrim.<br>
     */
    public void open(final String url,
                     final int mode,
                     final boolean timeout) throws IOException {
        throw new RuntimeException("Should not be called");
    }

    /**
     * check if url is valid or not
     */
    public static void checkUrl(final String url)
                 throws SecurityException, IllegalArgumentException {
        // The limit applies to the full URL, which includes the 9-character "resource:" prefix.
        if (url.length() > 255) {
            throw new IllegalArgumentException("Url is too long");
        }
        // Offset 9 is just past "resource:", so the path must begin with three slashes.
        if (!url.startsWith("///", 9)) {
            throw new IllegalArgumentException("Illegal url : " + url);
        }
        // Colons, backslashes, and "." or ".." path segments are refused so the name cannot step
        // outside the resource area.
        if ((url.indexOf(":", 9) != -1)
            ||  (url.indexOf("/./", 9) != -1)
            ||  (url.indexOf("/../", 9) != -1)
            ||  (url.indexOf("\\", 9) != -1)) {
            // "/../" must be avoided
            throw new SecurityException("Illegal url : " + url);
        }
    }

    /**
     * Open a resource connection<br>
     */
    public Connection openPrim(final String url,
                               final int mode,
                               final boolean timeout) throws IOException {
        int len = url.length();
        // The prefix is added so the offsets used in checkUrl line up with this scheme-less URL.
        checkUrl("resource:" + url);

        if (mode != Connector.READ) {
            throw new IllegalArgumentException("Invalid read/write mode");
        }

        // find the starting position of the resource name
        int i = 0;
        // All leading slashes are stripped, not just three, so "////a" gives the name "a".
        while ((i < len) && (url.charAt(i) == '/')) {
            i += 1;
        }

        // cut the '/' in the beginnning
        String resourceName = url.substring(i);
        // The native check runs before name is stored, so a failing check leaves name unset.
        checkResource(resourceName);
        name = resourceName;
        return this;
    }

    private static native void checkResource(String resourceName);

    /**
     * open a InputStream to read data from the peer.<br>
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return InputStream
     */
    public InputStream openInputStream() throws IOException {
        // Each call returns a new stream over the same resource name.
        return new PrivateInputStream(name);
    }

    /**
     * Close the connection.
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void close() throws IOException {
    }
}
