/*
 * Host stand-in (stubs/): the phone's permission check. It grants only what the host's settings
 * grant. Not part of the program.
 */
package com.jblend.doja.util;

import host.Host;

/**
 * Checks the application's permissions against the host's settings.
 */
public class SecurityManager {

    /** Throws SecurityException unless the settings' "permissions" list holds the id. */
    public static void checkPermission(int id, String message) {
        if (!Host.granted(id)) {
            throw new SecurityException(message);
        }
    }
}
