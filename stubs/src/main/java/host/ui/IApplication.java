/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.IApplication, the phone's application
 * manager. Not part of the program.
 */
package host.ui;

import host.Host;

public class IApplication {

    static String getSourceURL(Object app) {
        return Host.get("app.url", null);
    }

    /** 0: active, 1: deactivated (IApplication's ACTIVATED and DEACTIVATED). */
    static int getState() {
        return Host.active ? 0 : 1;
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
