import java.io.InputStream;

import com.ixvano.system.ApplicationStore;
import com.ixvano.system.ImageStore;
import com.ixvano.system.SoundStore;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.ui.MediaImage;
import com.ixvano.ui.MediaManager;
import com.ixvano.ui.MediaSound;

/**
 * The phone's stores, one job a key, printing what it got: 1 adds a small picture to the image
 * store, 2 picks an entry in the image store's chooser, 3 reads entry 1, 4 saves a
 * sound to the sound store, 5 picks an application in the application store.
 */
public class Stores extends IApplication {

    /** A 4x3 GIF. */
    static final byte[] PICTURE = {71, 73, 70, 56, 57, 97, 4, 0, 3, 0, -16, 0, 0, 0, 0, -1, -1,
        0, 0, 44, 0, 0, 0, 0, 4, 0, 3, 0, 64, 8, 11, 0, 3, 0, 16, 72, 16, -64, -64, -127, 1, 1, 0,
        59};

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.drawString("Stores: keys 1-5", 10, 20);
            }

            public void processEvent(int type, int param) {
                if (type == Display.KEY_PRESSED_EVENT) {
                    try {
                        run(param);
                    } catch (Exception e) {
                        System.out.println("key " + param + ": " + e);
                    }
                }
            }
        });
    }

    static void run(int key) throws Exception {
        if (key == 1) {
            MediaImage image = MediaManager.getImage(PICTURE);
            image.use();
            System.out.println("image added: id " + ImageStore.addEntry(image));
        } else if (key == 2 || key == 3) {
            ImageStore entry = key == 2 ? ImageStore.selectEntry() : ImageStore.getEntry(1);
            if (entry == null) {
                System.out.println("no image chosen");
                return;
            }
            MediaImage image = entry.getImage();
            image.use();
            InputStream in = entry.getInputStream();
            int n = 0;
            while (in.read() >= 0) {
                n++;
            }
            System.out.println("image " + entry.getId() + ": " + image.getWidth() + "x"
                    + image.getHeight() + ", " + n + " bytes");
        } else if (key == 4) {
            MediaSound sound = MediaManager.getSound(new byte[] {77, 84, 104, 100});
            sound.use();
            System.out.println("sound saved: " + SoundStore.addEntry(sound));
        } else if (key == 5) {
            ApplicationStore app = ApplicationStore.selectEntry();
            System.out.println(app == null ? "no application chosen" : "application " + app.getId());
        }
    }
}
