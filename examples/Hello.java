import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * The shortest application: a canvas that paints a line of text and, on each key press, the
 * key's code.
 */
public class Hello extends IApplication {

    public void start() {
        Display.setCurrent(new Canvas() {
            private String text = "Hello";

            public void paint(Graphics g) {
                // The whole screen is cleared first, so a longer earlier text does not show past
                // the new one.
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.setColor(Graphics.getColorOfName(Graphics.BLACK));
                g.drawString(text, 10, 20);
            }

            public void processEvent(int type, int param) {
                if (type == Display.KEY_PRESSED_EVENT) {
                    // Only key presses change the text; repaint asks for paint to run again.
                    text = "key " + param;
                    repaint();
                }
            }
        });
    }
}
