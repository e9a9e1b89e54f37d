/*
 * Host stand-in (stubs/): the phone's status display behind com.ixvano.opt.ui.PhoneResource. Not
 * part of the program.
 */
package host.opt.ui;

/**
 * Shows a request on the status display: it keeps the last one, as the display would.
 */
public class PhoneResource {

    /** The last request: target id, title, seconds, repeat count and colour pattern text. */
    public static volatile Object[] shown;

    static void setInformationDisplay0(int target, String title, long seconds, int repeat,
            String pattern) {
        shown = new Object[] {target, title, seconds, repeat, pattern};
    }
}
