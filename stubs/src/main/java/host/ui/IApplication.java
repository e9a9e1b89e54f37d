/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.IApplication, the phone's application
 * manager. Not part of the program.
 */
package host.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

public class IApplication {

    static String getSourceURL(Object app) {
        return Host.get("app.url", null);
    }

    /** 0: active, 1: deactivated, 2: sleeping (IApplication's ACTIVATED ... SLEEPING). */
    static int getState() {
        return Host.active ? 0 : MApplication.sleeping ? 2 : 1;
    }

    /** The launches asked for, as "operation [params]", in order. */
    public static final List<String> launches = new ArrayList<String>();

    /** Records (and tells on standard error) a launch of another application. */
    static void launch0(int operation, String[] params) {
        String launch = operation + " " + (params == null ? "null" : Arrays.asList(params));
        synchronized (launches) {
            launches.add(launch);
        }
        System.err.println("host: launch " + launch);
    }

    static boolean getLaunchChatProperties() {
        return Boolean.valueOf(Host.get("launch.chat", "false").trim()).booleanValue();
    }

    /** Refused unless the settings' permissions hold the name Trusted. */
    static void checkTrustedAppli0() {
        if (!granted("Trusted")) {
            throw new SecurityException("Not a trusted application");
        }
    }

    /** The number of launch-time slots. */
    static int checkEffectiveRange() {
        return Host.getInt("schedule.slots", 3);
    }

    /** The stored launch times, "type@Y/M/W/D/h/m;" each, as the settings give them. */
    static byte[] getLaunchTime0() {
        String schedule = Host.get("schedule", null);
        return schedule == null ? null : schedule.getBytes();
    }

    /** Whether the settings' permissions hold the name RemoteControl. */
    static boolean isRemoteControl() {
        return granted("RemoteControl");
    }

    private static boolean granted(String name) {
        return Arrays.asList(Host.get("permissions", "").split("\\s*,\\s*")).contains(name);
    }

    static boolean getObexUseResource() {
        return false;
    }

    /** Ends the VM, as the phone ends the application. */
    static void exit(int why) {
        System.exit(why);
    }

    static String[] getArgs0() {
        String args = Host.get("app.args", "").trim();
        return args.length() == 0 ? new String[0] : args.split("\\s+");
    }

    static byte[] getParameter0(String name) {
        String value = Host.get("app.param." + name, null);
        return value == null ? null : value.getBytes();
    }

    static int getSuspendInfo0() {
        return Host.getInt("app.suspendInfo", 0);
    }
}
