/*
 * Prints the launch information (arguments, the Color parameter, source URL, launch type, and
 * whether getCurrentApp returns this application) and the large font's metrics. It then makes a
 * canvas current that draws a red line, a filled rectangle and text. Every event the canvas
 * receives is printed together with the keypad state in hex.
 */
package apps;

import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Font;
import com.ixvano.ui.Frame;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * A test application: prints what it learns at start, draws on a canvas and reports its keys.
 * Key 1 switches to a second canvas, key 0 terminates.
 */
public class StartApp extends IApplication {

    public void start() {
        System.out.println("args=" + java.util.Arrays.asList(getArgs()) + " param="
                + getParameter("Color") + " url=" + getSourceURL() + " type=" + getLaunchType()
                + " current=" + (getCurrentApp() == this));
        Font f = Font.getFont(Font.SIZE_LARGE);
        System.out.println("font ascent=" + f.getAscent() + " descent=" + f.getDescent()
                + " height=" + f.getHeight() + " width=" + f.stringWidth("abc")
                + " break=" + f.getLineBreak("abcdef", 1, 5, 20));
        // second is final so that the anonymous canvas c can refer to it inside processEvent.
        final Canvas second = new Canvas() {
            public void paint(Graphics g) {
                g.drawString("second", 0, 20);
            }
        };
        Canvas c = new Canvas() {
            public void paint(Graphics g) {
                g.setColor(Graphics.getColorOfRGB(255, 0, 0));
                g.drawLine(1, 2, 30, 40);
                g.fillRect(5, 6, 7, 8);
                g.drawString("start", 10, 20);
            }

            public void processEvent(int type, int param) {
                System.out.println("event " + type + " " + param + " state="
                        + Integer.toHexString(getKeypadState()));
                if (type == Display.KEY_PRESSED_EVENT && param == Display.KEY_1) {
                    Display.setCurrent(second);
                    // Prints whether Display.getCurrent already returns second right after
                    // setCurrent.
                    System.out.println("current second=" + (Display.getCurrent() == second));
                } else if (type == Display.KEY_PRESSED_EVENT && param == Display.KEY_0) {
                    terminate();
                }
            }
        };
        c.setSoftLabel(Frame.SOFT_KEY_1, "Menu");
        Display.setCurrent(c);
    }

    public void resume() {
        // resume only prints a line, so a test can tell from the output that the application was
        // resumed.
        System.out.println("resumed");
    }
}
