/*
 * Drives Panels with simulated keys and checks focus movement, listener callbacks, scrolling, a
 * ticker, list boxes and the two layouts. The test object is the component, key and soft-key
 * listener. Each callback appends a line to heard, and tests poll with Keypad.until because key
 * effects appear only later. Keypad.boot runs once for the class. show() lays components out one
 * per line under a title.
 */
package com.ixvano.ui;

import static com.ixvano.ui.Keypad.key;
import static com.ixvano.ui.Keypad.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Events;

/** J16: component UIs on a Panel, with focus, listeners, scrolling, lists and layouts. */
public class PanelTest implements ComponentListener, KeyListener, SoftKeyListener {

    /**
     * A Vector, so callbacks and the polling test go through its synchronized methods.
     */
    private final Vector<String> heard = new Vector<String>();

    @BeforeClass
    public static void boot() throws Throwable {
        Keypad.boot();
    }

    public void componentAction(Component source, int type, int param) {
        heard.add("action " + type + " " + param);
    }

    public void keyPressed(Panel panel, int key) {
        heard.add("pressed " + key);
    }

    public void keyReleased(Panel panel, int key) {
        heard.add("released " + key);
    }

    public void softKeyPressed(int key) {
        heard.add("soft pressed " + key);
    }

    public void softKeyReleased(int key) {
        heard.add("soft released " + key);
    }

    /**
     * layout.br() before each add puts every component on its own line. The test is registered for
     * all three kinds of events before the panel is made current.
     */
    private Panel show(Component... all) {
        Panel p = new Panel();
        HTMLLayout layout = new HTMLLayout();
        p.setLayoutManager(layout);
        p.setTitle("test");
        for (Component c : all) {
            layout.br();
            p.add(c);
        }
        p.setComponentListener(this);
        p.setKeyListener(this);
        p.setSoftKeyListener(this);
        Display.setCurrent(p);
        return p;
    }

    /**
     * Waits until the exact string has been recorded.
     */
    private void heard(final String what) throws Exception {
        until(what, () -> heard.contains(what));
    }

    @Test
    public void focusMovesAndListenersHear() throws Exception {
        Button a = new Button("a");
        Button b = new Button("b");
        final Panel p = show(new Label("not focusable"), a, b);
        // The Label cannot take focus, so focus starts on the first button.
        assertSame(a, p.getFocusedComponent());
        key(Display.KEY_DOWN);
        // The panel's choice and the button's own focused flag both have to change.
        until("b focused", () -> p.getFocusedComponent() == b && b.focused);
        key(Display.KEY_SELECT);
        heard("action " + ComponentListener.BUTTON_PRESSED + " 0");
        // SOFT2 is expected to reach the listener as soft key 1.
        key(Display.KEY_SOFT2);
        heard("soft released 1");
        key(Display.KEY_5);
        heard("released 5");
        // The whole record shows that SELECT produced only the button action, while the soft key
        // and KEY_5 each produced one press and one release.
        assertEquals("[action 1 0, soft pressed 1, soft released 1, pressed 5, released 5]",
                heard.toString());
    }

    @Test
    public void focusSkipsDisabledAndHiddenComponents() throws Exception {
        Button a = new Button("a");
        Button b = new Button("b");
        Button c = new Button("c");
        final Button d = new Button("d");
        final Panel p = show(a, b, c, d);
        // From a, a down press has to pass over disabled b and hidden c to reach d. An up press
        // passes back over them to a.
        b.setEnabled(false);
        c.setVisible(false);
        key(Display.KEY_DOWN);
        until("d focused", () -> p.getFocusedComponent() == d);
        key(Display.KEY_UP);
        until("a focused", () -> p.getFocusedComponent() == a);
    }

    @Test
    public void scrollsWhenTallerThanTheScreen() throws Exception {
        Component[] all = new Component[20];
        for (int i = 0; i < all.length; i++) {
            all[i] = new Button("button " + i);
        }
        final Panel p = show(all);
        final Component last = all[all.length - 1];
        // The last button ends below the visible area, so reaching it requires scrolling.
        assertTrue(last.y + last.height > p.getViewHeight());
        // a key that finds the next component out of view scrolls one line instead
        for (int i = 0; i < 2 * all.length; i++) {
            // Twice as many presses as buttons covers the extra presses that only scroll a line.
            key(Display.KEY_DOWN);
        }
        // The largest scroll offset, where the bottom of the laid-out content meets the bottom of
        // the view.
        final int bottom = ((PanelImpl) p.impl).logicalHeight - p.getViewHeight();
        until("last focused at the bottom",
                () -> p.getFocusedComponent() == last && p.ypos == bottom);
        // bottom > 0 shows that the panel really did scroll.
        assertTrue(bottom > 0 && last.focused);
        for (int i = 0; i < 2 * all.length; i++) {
            key(Display.KEY_UP);
        }
        // Pressing up just as many times must return both focus and scroll to the top.
        until("first focused at the top", () -> p.getFocusedComponent() == all[0] && p.ypos == 0);
    }

    @Test
    public void scrollsJustPastTheViewBelowTheTitle() {
        Panel p = new Panel();
        HTMLLayout layout = new HTMLLayout();
        p.setLayoutManager(layout);
        p.setTitle("title");
        Label a = new Label("a");
        Label b = new Label("b");
        a.setSize(100, 100);
        // b is sized so that its bottom falls just past the view, which the title shortens, but
        // still above the display's bottom edge.
        b.setSize(100, p.getViewHeight() - 100);
        p.add(a);
        layout.br();
        p.add(b);
        assertTrue(b.y + b.height > p.getViewHeight() && b.y + b.height < Display.getHeight());
        // Even that small overflow lets the panel scroll.
        assertTrue(p.canScroll);
    }

    @Test
    public void pressedButtonFilledWithItsLabelColour() throws Exception {
        final Button b = new Button("b");
        final Panel p = show(b);
        // Only the press is posted, so the button stays pressed while it is disabled.
        Events.post(Display.KEY_PRESSED_EVENT, Display.KEY_SELECT, 0);
        until("pressed", () -> b.pressed);
        b.setEnabled(false); // while the select key is still down: filled grey, not black
        // Screen x is the panel's origin plus its left inset, minus the horizontal scroll, plus
        // the button's x, plus 1 to land inside the border. The y is found the same way at half
        // the button's height.
        final int x = p.x + p.left - p.xpos + b.x + 1;
        final int y = p.y + p.top - p.ypos + b.y + b.height / 2;
        until("a grey fill", () -> (host.ui.Graphics.screen().getRGB(x, y) & 0xffffff)
                == Graphics.gray);
        // Releases the select key, so the key does not stay down for later tests.
        Events.post(Display.KEY_RELEASED_EVENT, Display.KEY_SELECT, 0);
    }

    @Test
    public void tickerRunsAgainWhenItsPanelIsShownAgain() throws Exception {
        final Ticker t = new Ticker("news");
        // A ticker plus 20 buttons, enough to make the panel scroll.
        final Component[] all = new Component[21];
        all[0] = t;
        for (int i = 1; i < all.length; i++) {
            all[i] = new Button("button " + i);
        }
        final Panel p = show(all);
        moves(t);
        for (int i = 0; i < 2 * all.length; i++) {
            key(Display.KEY_DOWN);
        }
        // The ticker is expected to keep moving after it leaves the view.
        until("the ticker scrolled out of view", () -> p.offScreen(t));
        moves(t);
        // Switching to another panel and back must set the ticker running again.
        Display.setCurrent(new Panel());
        Display.setCurrent(p);
        moves(t);
    }

    private static void moves(final Ticker t) throws Exception {
        // Reads the private pos field by reflection and waits for it to change from its current
        // value.
        final Field pos = Ticker.class.getDeclaredField("pos");
        pos.setAccessible(true);
        final int from = pos.getInt(t);
        until("the ticker moves", () -> pos.getInt(t) != from);
    }

    @Test
    public void choiceSelectsInItsPopup() throws Exception {
        final ListBox box = new ListBox(ListBox.CHOICE);
        box.setItems(new String[] {"red", "green", "blue"});
        final Panel p = show(box);
        assertEquals(0, box.getSelectedIndex());
        // SELECT on the choice is expected to open a PopupMenu as the current screen.
        key(Display.KEY_SELECT);
        until("the popup", () -> Display.getCurrent() instanceof PopupMenu);
        key(Display.KEY_DOWN);
        key(Display.KEY_DOWN);
        key(Display.KEY_DOWN);
        // After three down presses over three items, the choice expects item 2 to be selected.
        key(Display.KEY_SELECT);
        heard("action " + ComponentListener.SELECTION_CHANGED + " 2");
        // Once the choice is made, the popup is gone and the panel is current again.
        assertSame(p, Display.getCurrent());
        assertEquals(2, box.getSelectedIndex());
    }

    @Test
    public void singleAndMultipleSelection() throws Exception {
        ListBox single = new ListBox(ListBox.SINGLE_SELECT);
        final ListBox multiple = new ListBox(ListBox.MULTIPLE_SELECT);
        single.setItems(new String[] {"a", "b", "c"});
        multiple.setItems(new String[] {"a", "b", "c"});
        final Panel p = show(single, multiple);
        key(Display.KEY_SELECT);
        key(Display.KEY_DOWN);
        key(Display.KEY_DOWN);
        key(Display.KEY_SELECT);
        // The single-select box is expected to report a selection with parameter 1 and to end with
        // index 1 selected.
        heard("action 2 1");
        key(Display.KEY_DOWN);
        until("multiple focused", () -> p.getFocusedComponent() == multiple);
        key(Display.KEY_SELECT);
        key(Display.KEY_DOWN);
        key(Display.KEY_SELECT);
        key(Display.KEY_DOWN);
        key(Display.KEY_DOWN);
        key(Display.KEY_SELECT);
        // After items 0 and 2 are toggled on, SOFT1 is expected to produce action "2 0". The check
        // below confirms item 1 stayed off.
        key(Display.KEY_SOFT1);
        heard("action 2 0");
        assertTrue(multiple.isIndexSelected(0) && !multiple.isIndexSelected(1)
                && multiple.isIndexSelected(2));
        assertEquals(1, single.getSelectedIndex());
    }

    @Test
    public void htmlLayoutBreaksLines() {
        Panel p = new Panel();
        HTMLLayout layout = new HTMLLayout();
        p.setLayoutManager(layout);
        Button a = new Button("a");
        Button b = new Button("b");
        Button c = new Button("c");
        Button wide = new Button("a label that is too wide to share a line");
        layout.begin(HTMLLayout.CENTER);
        p.add(a);
        p.add(b);
        layout.br();
        p.add(c);
        p.add(wide);
        layout.end();
        assertEquals(a.y, b.y);
        // Centered: the gap left of a equals the gap right of b, which share one line.
        assertEquals(Display.getWidth() - (b.x + b.width), a.x);
        // c starts a new line after br, and the too-wide label is pushed onto the line after c.
        assertTrue(c.y > a.y + a.height && wide.y > c.y + c.height);
    }

    @Test
    public void htmlLayoutNestsFourDeep() {
        HTMLLayout layout = new HTMLLayout();
        // Four nested begins are accepted. The fifth begin and an end with nothing open both fail
        // with ILLEGAL_STATE.
        for (int i = 0; i < 4; i++) {
            layout.begin(HTMLLayout.P);
        }
        try {
            layout.begin(HTMLLayout.LEFT);
            fail("a fifth level opened");
        } catch (UIException e) {
            assertEquals(UIException.ILLEGAL_STATE, e.getStatus());
        }
        for (int i = 0; i < 4; i++) {
            layout.end();
        }
        try {
            layout.end();
            fail("an end without a begin passed");
        } catch (UIException e) {
            assertEquals(UIException.ILLEGAL_STATE, e.getStatus());
        }
    }

    @Test
    public void defaultLayoutFlowsAndWraps() {
        // No layout manager is set, so the panel's default flow places the buttons left to right
        // with x_margin between them.
        Panel p = new Panel();
        Button[] all = new Button[8];
        for (int i = 0; i < all.length; i++) {
            all[i] = new Button("button " + i);
            p.add(all[i]);
        }
        assertEquals(all[0].y, all[1].y);
        assertEquals(all[0].x + all[0].width + p.x_margin, all[1].x);
        // Every button is taken to be as wide as the first. The number that fit in one row is the
        // index of the first button on the next row. For example, on a 240-pixel screen with 70
        // per button plus margin, 240/70 = 3, so all[3] wraps to x_margin.
        Button next = all[Display.getWidth() / (all[0].width + p.x_margin)];
        assertEquals(p.x_margin, next.x);
        assertEquals(all[0].y + all[0].height + p.y_margin, next.y);
    }
}
