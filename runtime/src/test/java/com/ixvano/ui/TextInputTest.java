/*
 * These tests drive the phone's text editor inside this VM. Keypad.boot starts the runtime once,
 * and key and Events.post feed events. Events.command("text ...") types into whichever editor is
 * open, and until polls for the results. One static Screen records each processIMEEvent as "type
 * text". The first two tests clear it, make it current, then open an editor with key 5. A Panel
 * with a TextBox covers the second editor path.
 */
package com.ixvano.ui;

import static com.ixvano.ui.Keypad.key;
import static com.ixvano.ui.Keypad.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Events;

/** J14: text input through the phone's editor, on a Canvas (imeOn) and in a TextBox. */
public class TextInputTest {

    /** Opens the editor on the press of key 5; keeps what processIMEEvent receives. */
    static class Screen extends Canvas {
        /**
         * A Vector, whose methods are synchronized, because until reads it from the test thread
         * while events add to it.
         */
        final Vector<String> got = new Vector<String>();

        public void paint(Graphics g) {
        }

        public void processEvent(int type, int key) {
            if (type == Display.KEY_PRESSED_EVENT && key == Display.KEY_5) {
                // The editor opens holding "start". A cancel hands that text back, as the first
                // test's "1 start" shows.
                imeOn("start", 0, 1);
            }
        }

        public void processIMEEvent(int type, String text) {
            got.add(type + " " + text);
        }
    }

    private static final Screen screen = new Screen();

    @BeforeClass
    public static void boot() throws Throwable {
        Keypad.boot();
    }

    /** Types into the open editor and ends it with the event; waits for n results. */
    private void type(String text, int endType, int endKey, int n) throws Exception {
        // n counts every result since the last clear, not only those of this call. Callers
        // therefore pass 1, 2 and 3 in turn.
        Events.command("text " + text);
        Events.post(endType, endKey, 0);
        until(n + " results", () -> screen.got.size() == n);
    }

    @Test
    public void canvasReceivesTheCommittedOrCancelledText() throws Exception {
        Display.setCurrent(screen);
        screen.got.clear();
        key(Display.KEY_5);
        type("first words", TextBox.INPUT_METHOD_EVENT, 0, 1);
        key(Display.KEY_5);
        type("dropped", Display.KEY_RELEASED_EVENT, Display.KEY_SOFT2, 2);
        key(Display.KEY_5);
        type("by soft key", Display.KEY_RELEASED_EVENT, Display.KEY_SOFT1, 3);
        // Both ends by INPUT_METHOD_EVENT and by a KEY_SOFT1 release commit the typed text as type
        // 0. A KEY_SOFT2 release cancels it as type 1 with the opening text.
        assertEquals("[0 first words, 1 start, 0 by soft key]", screen.got.toString());
    }

    @Test
    public void imeOnRefusesASecondEditorAndBadModes() throws Exception {
        Display.setCurrent(screen);
        screen.got.clear();
        key(Display.KEY_5);
        Events.command("text x");
        try {
            // While the first editor is open, a second imeOn fails with UIException status 3.
            screen.imeOn("again", 0, 0);
            fail("a second editor opened");
        } catch (UIException e) {
            assertEquals(3, e.getStatus());
        }
        // Committing "x" closes the first editor, so the next imeOn can be refused only for its
        // display mode 2.
        Events.post(TextBox.INPUT_METHOD_EVENT, 0, 0);
        until("the first editor's text", () -> screen.got.contains("0 x"));
        try {
            screen.imeOn("", 2, 0);
            fail("display mode 2 was taken");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }

    @Test
    public void textBoxEditsOnSelect() throws Exception {
        final TextBox box = new TextBox("old", 10, 2, TextBox.DISPLAY_ANY);
        final Vector<String> heard = new Vector<String>();
        final Panel p = new Panel();
        p.add(box);
        // Each notification records its type with the box's text at that moment.
        p.setComponentListener((c, type, param) -> heard.add(type + " " + ((TextBox) c).getText()));
        Display.setCurrent(p);
        key(Display.KEY_SELECT);
        Events.command("text new text");
        Events.post(Display.KEY_RELEASED_EVENT, Display.KEY_SELECT, 0);
        // A KEY_SELECT release commits the text, which is reported as TEXT_CHANGED.
        until("the edited text", () -> heard.contains(ComponentListener.TEXT_CHANGED + " new text"));
        key(Display.KEY_SELECT);
        Events.command("text not kept");
        Events.post(Display.KEY_RELEASED_EVENT, Display.KEY_SOFT2, 0);
        // The KEY_SOFT2 cancel still produces a second notification, yet the box keeps the
        // committed text.
        until("the cancel", () -> heard.size() == 2);
        assertEquals("new text", box.getText());
    }
}
