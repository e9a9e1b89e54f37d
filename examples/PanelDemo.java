import com.ixvano.ui.AnchorButton;
import com.ixvano.ui.Button;
import com.ixvano.ui.Component;
import com.ixvano.ui.ComponentListener;
import com.ixvano.ui.Frame;
import com.ixvano.ui.HTMLLayout;
import com.ixvano.ui.IApplication;
import com.ixvano.ui.ImageButton;
import com.ixvano.ui.KeyListener;
import com.ixvano.ui.Label;
import com.ixvano.ui.ListBox;
import com.ixvano.ui.Panel;
import com.ixvano.ui.SoftKeyListener;
import com.ixvano.ui.TextBox;
import com.ixvano.ui.Ticker;
import com.ixvano.ui.Display;

/**
 * A panel of components taller than the screen, laid out with HTMLLayout. It prints each event
 * its listeners receive, and where its components are; key 0 disables or enables the image
 * button, key 1 focuses the last button.
 */
public class PanelDemo extends IApplication implements ComponentListener, KeyListener,
        SoftKeyListener {

    private final Panel panel = new Panel();
    private boolean imageButtonEnabled = true;
    private final Component[] all = {
        new Label("Components"), new Button("OK"), new AnchorButton("a link"),
        new ImageButton(), new ListBox(ListBox.SINGLE_SELECT), new ListBox(ListBox.MULTIPLE_SELECT),
        new ListBox(ListBox.CHOICE), new Ticker("news of the day"),
        new TextBox("edit me", 12, 3, TextBox.DISPLAY_ANY), new Button("last")
    };

    public void start() {
        HTMLLayout layout = new HTMLLayout();
        panel.setLayoutManager(layout);
        panel.setTitle("Demo");
        panel.setSoftLabel(Frame.SOFT_KEY_1, "Menu");
        panel.setSoftLabel(Frame.SOFT_KEY_2, "Quit");
        String[] items = { "red", "green", "blue" };
        ((ListBox) all[4]).setItems(items);
        ((ListBox) all[5]).setItems(items);
        ((ListBox) all[6]).setItems(items);
        all[4].setSize(200, 52);
        all[5].setSize(200, 52);
        layout.begin(HTMLLayout.CENTER);
        panel.add(all[0]);
        layout.br();
        panel.add(all[1]);
        panel.add(all[2]);
        panel.add(all[3]);
        layout.end();
        for (int i = 4; i < all.length; i++) {
            layout.br();
            panel.add(all[i]);
        }
        panel.setComponentListener(this);
        panel.setKeyListener(this);
        panel.setSoftKeyListener(this);
        Display.setCurrent(panel);
        for (int i = 0; i < all.length; i++) {
            Component c = all[i];
            System.out.println("component " + i + " at " + c.getX() + "," + c.getY() + " size "
                    + c.getWidth() + "x" + c.getHeight());
        }
        System.out.println("panel height " + panel.getHeight());
    }

    private int index(Component c) {
        for (int i = 0; i < all.length; i++) {
            if (all[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public void componentAction(Component source, int type, int param) {
        String s = "action " + type + " on " + index(source) + " param " + param;
        if (source instanceof TextBox) {
            s += " text \"" + ((TextBox) source).getText() + "\"";
        }
        System.out.println(s);
    }

    /** Key 0 disables or enables the image button, key 1 focuses the last button. */
    public void keyPressed(Panel p, int key) {
        System.out.println("key pressed " + key);
        if (key == Display.KEY_0) {
            imageButtonEnabled = !imageButtonEnabled;
            ((ImageButton) all[3]).setEnabled(imageButtonEnabled);
        } else if (key == Display.KEY_1) {
            ((Button) all[9]).requestFocus();
        }
    }

    public void keyReleased(Panel p, int key) {
        System.out.println("key released " + key);
    }

    public void softKeyPressed(int key) {
        System.out.println("soft key pressed " + key);
    }

    public void softKeyReleased(int key) {
        System.out.println("soft key released " + key);
        if (key == Frame.SOFT_KEY_2) {
            terminate();
        }
    }
}
