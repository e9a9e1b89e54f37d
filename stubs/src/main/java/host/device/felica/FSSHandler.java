/*
 * Host stand-in (stubs/): the natives of the program's online FeliCa script session (connection
 * environment 0). Not part of the program.
 */
package host.device.felica;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/**
 * The phone's side of a script session, which on the phone talks to the server and the chip:
 * here it plays the steps of the settings' felica.fss.script, separated by ';':
 * {@code operate DEVICE-ID DATA PARAM} (the listener operates a device: DATA in hex, '-' for
 * none, PARAM the rest of the step), {@code finish STATUS}, {@code end} and
 * {@code error TYPE MESSAGE}; past the last step the session ends. The listener's answer to each
 * operation is kept in {@link #answers} ("true 6F6B", "false -") and printed.
 */
public class FSSHandler {

    /** The session's steps, each split at its first spaces; null while no session runs. */
    private static List<String[]> steps;
    private static String[] step = {"end"};
    /** The listener's answers to the operations, in order. */
    static final List<String> answers = new ArrayList<String>();

    /** Starts a session: 1 (failure) when the settings hold no script. */
    static int native_scriptStart() {
        steps = new ArrayList<String[]>();
        for (String s : Host.get("felica.fss.script", "").split(";")) {
            if (s.trim().length() > 0) {
                steps.add(s.trim().split("\\s+", s.trim().startsWith("operate") ? 4 : 3));
            }
        }
        return steps.isEmpty() ? 1 : 0;
    }

    /** The next step: 1 operate, 2 finish, 3 end, 4 error. */
    static int native_scriptParse() {
        step = steps == null || steps.isEmpty() ? new String[] {"end"} : steps.remove(0);
        String[] codes = {"operate", "finish", "end", "error"};
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(step[0])) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String arg(int i) {
        return step.length > i ? step[i] : "";
    }

    static int native_getDeviceID() {
        return Integer.parseInt(arg(1));
    }

    static String native_getParam() {
        return arg(3);
    }

    /** Fills the buffer with the operation's data and returns its length. */
    static int native_getData(byte[] data) {
        byte[] b = arg(2).equals("-") ? new byte[0] : Card.hex(arg(2));
        int n = Math.min(b.length, data.length);
        System.arraycopy(b, 0, data, 0, n);
        return n;
    }

    static void native_respOperate(boolean status, byte[] data) {
        String answer = status + " " + (data == null || data.length == 0 ? "-" : Card.show(data).replace(" ", ""));
        synchronized (answers) {
            answers.add(answer);
        }
        System.err.println("host: FSS operation answered " + answer);
    }

    static int native_getStatus() {
        return Integer.parseInt(arg(1));
    }

    static int native_getErrorType() {
        return Integer.parseInt(arg(1));
    }

    static String native_getErrorMessage() {
        return arg(2);
    }

    static void native_scriptFinalize() {
        steps = null;
    }
}
