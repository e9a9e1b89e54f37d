/*
 * Host stand-in (stubs/): the phone's connection manager, with the one check the program calls.
 * Not part of the program.
 */
package com.jblend.doja.io;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Checks URLs before the program connects.
 */
public class ConnectionManager {

    /** Refuses a URL that has no scheme or no host. */
    public static void ensureAbsoluteURI(String uri) throws ConnectionNotFoundException {
        int colon = uri == null ? -1 : uri.indexOf(':');
        if (colon <= 0 || !uri.startsWith("//", colon + 1) || uri.length() == colon + 3) {
            throw new ConnectionNotFoundException("Not an absolute URI: " + uri);
        }
    }
}
