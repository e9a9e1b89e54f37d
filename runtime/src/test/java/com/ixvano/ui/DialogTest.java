/*
 * Boots the Keypad helper application once and makes a single Screen canvas current. Pressing a
 * key whose code is a dialog type makes that canvas build and show a dialog of that type. Keys are
 * posted as host events. Each test polls until the dialog is the current display and then until a
 * button result arrives, and checks that the screen is current again. The arrow keys move the
 * button focus, so each key sequence picks a known button.
 */
package com.ixvano.ui;

import static com.ixvano.ui.Keypad.key;
import static com.ixvano.ui.Keypad.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/** J15: modal dialogs, shown from a key on a canvas as applications do. */
public class DialogTest {

    /** Shows a dialog of type N on the press of key N and keeps what it returns. */
    static class Screen extends Canvas {
        /**
         * The value -1 means no result yet. The fields are volatile so the polling test thread
         * sees what processEvent writes.
         */
        volatile int result = -1;
        volatile Dialog shown;

        public void paint(Graphics g) {
        }

        public void processEvent(int type, int key) {
            // Key codes up to DIALOG_YESNOCANCEL double as dialog types; other keys are ignored
            // here.
            if (type == Display.KEY_PRESSED_EVENT && key <= Dialog.DIALOG_YESNOCANCEL) {
                shown = new Dialog(key, "dialog " + key);
                shown.setText("text of dialog " + key);
                // show returns only once a button is chosen, and its value replaces the -1.
                result = shown.show();
            }
        }
    }

    private static final Screen screen = new Screen();

    @BeforeClass
    public static void boot() throws Throwable {
        Keypad.boot();
        Display.setCurrent(screen);
    }

    /**
     * Presses the type key, waits for the dialog to become current, sends the keys, then waits for
     * the result; Keypad allows 20 seconds for each wait.
     */
    private int choose(int type, int... keys) throws Exception {
        screen.result = -1;
        key(type);
        until("the dialog", () -> Display.getCurrent() == screen.shown);
        for (int k : keys) {
            key(k);
        }
        until("the choice", () -> screen.result != -1);
        assertSame(screen, Display.getCurrent());
        return screen.result;
    }

    @Test
    public void eachTypeReturnsTheButtonChosen() throws Exception {
        assertEquals(Dialog.BUTTON_OK, choose(Dialog.DIALOG_INFO, Display.KEY_SELECT));
        assertEquals(Dialog.BUTTON_OK, choose(Dialog.DIALOG_WARNING, Display.KEY_SELECT));
        assertEquals(Dialog.BUTTON_OK, choose(Dialog.DIALOG_ERROR, Display.KEY_DOWN,
                Display.KEY_SELECT));
        assertEquals(Dialog.BUTTON_YES, choose(Dialog.DIALOG_YESNO, Display.KEY_SELECT));
        // RIGHT moves the focus from YES to NO.
        assertEquals(Dialog.BUTTON_NO, choose(Dialog.DIALOG_YESNO, Display.KEY_RIGHT,
                Display.KEY_SELECT));
        // In the three-button dialog, two DOWN presses move from YES to CANCEL.
        assertEquals(Dialog.BUTTON_CANCEL, choose(Dialog.DIALOG_YESNOCANCEL, Display.KEY_DOWN,
                Display.KEY_DOWN, Display.KEY_SELECT));
        // RIGHT, UP and LEFT bring the focus back to YES.
        assertEquals(Dialog.BUTTON_YES, choose(Dialog.DIALOG_YESNOCANCEL, Display.KEY_RIGHT,
                Display.KEY_UP, Display.KEY_LEFT, Display.KEY_SELECT));
    }

    @Test
    public void aSecondDialogIsRefusedWhileOneShows() throws Exception {
        screen.result = -1;
        key(Dialog.DIALOG_YESNO);
        until("the dialog", () -> Display.getCurrent() == screen.shown);
        try {
            // While the first dialog is current, a second show throws at once instead of waiting.
            new Dialog(Dialog.DIALOG_INFO, "second").show();
            fail("a second dialog showed");
        } catch (UIException e) {
            assertEquals(3, e.getStatus());
        }
        // The first dialog is still live, and DOWN then SELECT picks NO in a yes/no dialog.
        key(Display.KEY_DOWN);
        key(Display.KEY_SELECT);
        until("the first dialog's choice", () -> screen.result == Dialog.BUTTON_NO);
    }

    @Test
    public void aDialogOnAnotherThreadGetsEveryKey() throws Exception {
        final Dialog d = new Dialog(Dialog.DIALOG_YESNOCANCEL, "from a thread");
        final int[] result = {-1};
        // show runs on a new thread that does not handle keys, yet the dialog still gets all three
        // presses.
        new Thread() {
            public void run() {
                result[0] = d.show();
            }
        }.start();
        until("the dialog", () -> Display.getCurrent() == d);
        key(Display.KEY_DOWN);
        key(Display.KEY_DOWN);
        key(Display.KEY_SELECT);
        until("the choice", () -> result[0] != -1);
        assertEquals(Dialog.BUTTON_CANCEL, result[0]);
        assertSame(screen, Display.getCurrent());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownTypeIsRefused() {
        // One past the highest type is refused by the constructor, before any show.
        new Dialog(Dialog.DIALOG_YESNOCANCEL + 1, "bad");
    }
}
