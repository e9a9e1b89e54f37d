/*
 * Host stand-in (stubs/): the phone's application store screen. Not part of the program.
 */
package host.system;

import java.util.Arrays;

import host.Host;

/**
 * The store lists the applications whose ids the setting appstore.apps holds; its chooser picks
 * the one the setting appstore.select names (empty or not listed: none, -1; cancel: interrupted).
 * Choosing needs "LaunchApp" in the settings' permissions.
 */
public class ApplicationStore {

    static int selectEntry0() throws Exception {
        String id = PhoneBook.choice("appstore.select");
        if (id == null
                || !Arrays.asList(Host.get("appstore.apps", "").split("\\s*,\\s*")).contains(id)) {
            return -1;
        }
        return Integer.parseInt(id);
    }

    static int getMAppState() {
        return Host.active ? 0 : 1;
    }

    static boolean isLaunchApp() {
        return MessageAgent.granted("LaunchApp");
    }
}
