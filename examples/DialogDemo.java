import com.ixvano.ui.Canvas;
import com.ixvano.ui.Dialog;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.ui.UIException;

/**
 * Key 0 to 4 shows a dialog of that type and prints the button chosen; key 5 a YES/NO one on a
 * navy background; key 9 shows one and, while it shows, tries a second from another thread.
 */
public class DialogDemo extends IApplication {

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.drawString("dialogs: keys 0-5, 9", 10, 20);
            }

            public void processEvent(int type, int key) {
                if (type != Display.KEY_PRESSED_EVENT || (key > 5 && key != 9)) {
                    return;
                }
                if (key == 9) {
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                                new Dialog(Dialog.DIALOG_INFO, "second").show();
                                System.out.println("second dialog shown");
                            } catch (UIException e) {
                                System.out.println("second dialog refused: status "
                                        + e.getStatus() + " " + e.getMessage());
                            } catch (InterruptedException e) {
                            }
                        }
                    }.start();
                }
                Dialog d = new Dialog(key == 9 ? 0 : key == 5 ? 3 : key, "Type " + key);
                d.setText("Dialog of type " + key);
                if (key == 5) {
                    d.setBackground(Graphics.getColorOfName(Graphics.NAVY));
                }
                System.out.println("dialog " + key + " returned " + d.show());
            }
        });
    }
}
