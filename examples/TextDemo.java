import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * Key 5 opens the phone's text editor on the canvas; the text committed or the cancel is shown
 * and printed.
 */
public class TextDemo extends IApplication {

    public void start() {
        Display.setCurrent(new Canvas() {
            private String text = "hello";

            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.drawString(text, 10, 20);
            }

            public void processEvent(int type, int key) {
                if (type == Display.KEY_PRESSED_EVENT && key == Display.KEY_5) {
                    imeOn(text, 0, 1);
                }
            }

            public void processIMEEvent(int type, String s) {
                System.out.println((type == IME_COMMITTED ? "committed" : "canceled") + " \""
                        + s + "\"");
                if (type == IME_COMMITTED) {
                    text = s;
                }
                repaint();
            }
        });
    }
}
