/*
 * Host stand-in (stubs/): the natives of com.ixvano.util.Phone. Not part of the program.
 */
package host.util;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/**
 * Calls are recorded (and told on standard error); the terminal and user ids come from the
 * settings "terminal-id" and "user-id".
 */
public class Phone {

    /** The numbers called, in order. */
    public static final List<String> calls = new ArrayList<String>();

    static void call(String number) {
        synchronized (calls) {
            calls.add(number);
        }
        System.err.println("host: call " + number);
    }

    static String getProperty0(int param) {
        return param == 0 ? Host.get("terminal-id", null)
                : param == 1 ? Host.get("user-id", null) : null;
    }
}
