/*
 * Host stand-in (stubs/): the mail classes' shared native. Not part of the program.
 */
package host.system;

import host.Host;

/** The application's state, as the mail agent sees it. */
public class MailCommon {

    static boolean isDeactivated() {
        return !Host.active;
    }
}
