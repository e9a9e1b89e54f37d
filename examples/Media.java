import com.ixvano.ui.AudioPresenter;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.ui.KeyListener;
import com.ixvano.ui.MediaImage;
import com.ixvano.ui.MediaListener;
import com.ixvano.ui.MediaManager;
import com.ixvano.ui.MediaPresenter;
import com.ixvano.ui.MediaSound;
import com.ixvano.ui.Panel;
import com.ixvano.ui.PhoneSystem;
import com.ixvano.ui.VisualPresenter;

/**
 * Media: key 1 plays a packaged MIDI tune (media/tune.mid, or the URL of the first argument) on
 * an AudioPresenter, key 2 stops it, key 3 plays the phone's info sound, key 4 switches the
 * backlight and shows the devices' states, key 5 draws a packaged image (media/square.png) on the
 * canvas, key 6 shows a packaged animation (media/ball.gif) on a VisualPresenter on a panel (any
 * key there comes back), key 7 sets a sound theme. Every media event is printed as it comes.
 */
public class Media extends IApplication implements MediaListener {

    private String text = "1 tune, 2 stop, 3 info, 4 backlight, 5 image, 6 animation, 7 theme";
    private MediaSound tune;
    private MediaImage square;
    private final AudioPresenter audio = AudioPresenter.getAudioPresenter();
    private Canvas canvas;

    public void start() {
        audio.setMediaListener(this);
        canvas = new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.setColor(Graphics.getColorOfName(Graphics.BLACK));
                g.drawString(text, 4, 20);
                if (square != null) {
                    g.drawImage(square.getImage(), 4, 40);
                }
            }

            public void processEvent(int type, int param) {
                if (type == Display.KEY_PRESSED_EVENT) {
                    try {
                        text = key(param);
                    } catch (Exception e) {
                        text = e.toString();
                    }
                    System.out.println(text);
                    repaint();
                }
            }
        };
        Display.setCurrent(canvas);
    }

    private String key(int key) throws Exception {
        switch (key) {
        case Display.KEY_1:
            if (tune == null) {
                String[] args = getArgs();
                tune = MediaManager.getSound(args.length > 0 ? args[0] : "resource:///media/tune.mid");
                tune.use();
                audio.setSound(tune);
            }
            audio.setAttribute(AudioPresenter.SET_VOLUME, 80);
            audio.play();
            return "playing tune";
        case Display.KEY_2:
            int at = audio.getCurrentTime();
            audio.stop();
            return "stopped at " + at + " ms";
        case Display.KEY_3:
            PhoneSystem.playSound(PhoneSystem.SOUND_INFO);
            return "info sound";
        case Display.KEY_4:
            int on = PhoneSystem.getAttribute(PhoneSystem.DEV_BACKLIGHT);
            PhoneSystem.setAttribute(PhoneSystem.DEV_BACKLIGHT, 1 - on);
            return "backlight " + PhoneSystem.getAttribute(PhoneSystem.DEV_BACKLIGHT) + ", folding "
                    + PhoneSystem.getAttribute(PhoneSystem.DEV_FOLDING) + ", battery "
                    + PhoneSystem.getAttribute(PhoneSystem.DEV_BATTERY);
        case Display.KEY_5:
            square = MediaManager.getImage("resource:///media/square.png");
            square.use();
            return "image " + square.getWidth() + "x" + square.getHeight();
        case Display.KEY_6:
            showAnimation();
            return "animation";
        case Display.KEY_7:
            PhoneSystem.setSoundTheme(PhoneSystem.THEME_CALL_IN, 1);
            return "sound theme set";
        default:
            return "key " + key;
        }
    }

    private void showAnimation() throws Exception {
        MediaImage ball = MediaManager.getImage("resource:///media/ball.gif");
        ball.use();
        final VisualPresenter v = new VisualPresenter();
        v.setImage(ball);
        v.setMediaListener(this);
        Panel p = new Panel();
        p.add(v);
        p.setKeyListener(new KeyListener() {
            public void keyPressed(Panel panel, int key) {
                v.stop();
                Display.setCurrent(canvas);
            }

            public void keyReleased(Panel panel, int key) {
            }
        });
        Display.setCurrent(p);
        v.play();
    }

    public void mediaAction(MediaPresenter source, int type, int param) {
        System.out.println("media " + (source instanceof AudioPresenter ? "audio" : "visual")
                + " event " + type + " (" + param + ")");
    }
}
