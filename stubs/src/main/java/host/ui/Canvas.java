/*
 * Host stand-in (stubs/): the phone's text editor behind Canvas.imeOn, and the application state
 * a Canvas asks for. Not part of the program.
 */
package host.ui;

import host.Host;

/**
 * Natives of com.ixvano.ui.Canvas, and the phone's text editor that TextBox shares. editText opens
 * the editor on the initial text; the host's input replaces that text with the command
 * {@code text S} (which waits until the editor is open) and ends the editing the way the phone's
 * user does: event 9 or a SOFT1/SELECT release commits, a SOFT2 release cancels. getEditedText
 * answers the text and closes the editor.
 */
public class Canvas {

    private static final Object lock = new Object();
    private static boolean open;
    private static String text = "";

    static void editText(String initialString, int imeDisplayMode, int validCharType) {
        synchronized (lock) {
            text = initialString == null ? "" : initialString;
            open = true;
            lock.notifyAll();
        }
    }

    static byte[] getEditedText() {
        synchronized (lock) {
            open = false;
            return text.getBytes();
        }
    }

    /** 0 active, 1 deactivated, from the host's state. */
    static int getIAppliState() {
        return Host.active ? 0 : 1;
    }

    /**
     * Types the text into the editor, in place of what it holds; waits up to ten seconds for the
     * editor to open, as a person waits for it to be shown.
     *
     * @return false if no editor opened
     */
    public static boolean type(String s) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (lock) {
            while (!open) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                lock.wait(left);
            }
            text = s;
            if (Boolean.getBoolean("host.trace")) {
                System.err.println("editor text \"" + s + "\"");
            }
            return true;
        }
    }
}
