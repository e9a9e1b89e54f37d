import com.ixvano.opt.ui.Graphics2;
import com.ixvano.opt.ui.ImageMap;
import com.ixvano.opt.ui.Palette;
import com.ixvano.opt.ui.PalettedImage;
import com.ixvano.opt.ui.Sprite;
import com.ixvano.opt.ui.SpriteSet;
import com.ixvano.opt.ui.StereoImage;
import com.ixvano.opt.ui.StereoScreen;
import com.ixvano.opt.ui.TransparentImage;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.EncodedImage;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.ui.Image;
import com.ixvano.ui.ImageEncoder;

/**
 * Off-screen images, pixels, JPEG, Graphics2, paletted and transparent images, sprites and the
 * stereo screen. Each key draws one of them on the canvas and prints what it reads back:
 * 1 pixels, 2 images, 3 JPEG of an image and of the canvas, 4 Graphics2, 5 palette and
 * transparency, 6 sprites and image map, 7 stereo. Key 0 ends the application.
 */
public class Pictures extends IApplication {

    /** A 1-bit GIF of 2 x 2 pixels: black, white / white, black. */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, -16, 0, 0, 0, 0, 0,
        -1, -1, -1, ',', 0, 0, 0, 0, 2, 0, 2, 0, 64, 2, 3, 68, 2, 5, 0, ';'};

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, getWidth(), getHeight());
            }

            /** Each key's drawing is done at once, on the canvas's Graphics, in key order. */
            public void processEvent(int type, int param) {
                if (type != Display.KEY_PRESSED_EVENT) {
                    return;
                }
                if (param == Display.KEY_0) {
                    terminate();
                }
                Graphics g = getGraphics();
                g.lock();
                g.clearRect(0, 0, getWidth(), getHeight());
                show(this, g, param);
                g.unlock(true);
            }
        });
    }

    static void print(String s) {
        System.out.println(s);
    }

    static String hex(int v) {
        return Integer.toHexString(v);
    }

    void show(Canvas c, Graphics g, int key) {
        try {
            switch (key) {
            case Display.KEY_1:
                g.setRGBPixel(1, 1, 0x123456);
                g.setColor(Graphics.getColorOfRGB(0, 255, 0));
                g.setPixel(2, 1);
                g.setPixels(3, 1, 2, 1, new int[] {Graphics.getColorOfName(Graphics.RED),
                    Graphics.getColorOfName(Graphics.BLUE)}, 0);
                int[] px = g.getRGBPixels(1, 1, 4, 1, null, 0);
                print("pixels " + hex(px[0]) + " " + hex(px[1]) + " " + hex(px[2]) + " "
                        + hex(px[3]) + " pixel " + hex(g.getPixel(4, 1)));
                break;
            case Display.KEY_2:
                Image img = Image.createImage(3, 2, new int[] {0xff0000, 0x00ff00, 0x0000ff,
                    0xffffff, 0x000000, 0x808080}, 0);
                Graphics ig = img.getGraphics();
                ig.setColor(Graphics.getColorOfRGB(255, 255, 0));
                ig.fillRect(2, 1, 1, 1);
                g.drawImage(img, 10, 10);
                print("image " + img.getWidth() + "x" + img.getHeight() + " drawn "
                        + hex(g.getRGBPixel(10, 10)) + " " + hex(g.getRGBPixel(12, 11)));
                img.dispose();
                break;
            case Display.KEY_3:
                Image pic = Image.createImage(16, 16);
                Graphics pg = pic.getGraphics();
                pg.setColor(Graphics.getColorOfRGB(0, 0, 255));
                pg.fillRect(0, 0, 8, 16);
                ImageEncoder enc = ImageEncoder.getEncoder("JPEG");
                enc.setAttribute(ImageEncoder.QUALITY, ImageEncoder.ATTR_QUALITY_HIGH);
                EncodedImage e = enc.encode(pic, 0, 0, 16, 16);
                byte[] b = new byte[e.size()];
                e.getInputStream().read(b);
                print("jpeg " + e.size() + " bytes, starts " + hex(b[0] & 0xff)
                        + hex(b[1] & 0xff));
                g.setColor(Graphics.getColorOfRGB(255, 0, 0));
                g.fillRect(0, 0, 10, 10);
                EncodedImage s = enc.encode(c, 0, 0, 10, 10);
                print("canvas jpeg " + s.size() + " bytes");
                break;
            case Display.KEY_4:
                Graphics2 g2 = (Graphics2) g;
                g2.setColor(Graphics.getColorOfRGB(0, 0, 200));
                g2.fillRect(0, 0, 4, 4);
                Image red = Image.createImage(4, 4, new int[] {0xc80000, 0xc80000, 0xc80000,
                    0xc80000, 0xc80000, 0xc80000, 0xc80000, 0xc80000, 0xc80000, 0xc80000,
                    0xc80000, 0xc80000, 0xc80000, 0xc80000, 0xc80000, 0xc80000}, 0);
                g2.setRenderMode(Graphics2.OP_ADD, 255, 255);
                g2.drawImage(red, 0, 0);
                g2.setRenderMode(Graphics2.OP_REPL, 255, 0);
                Image copy = g2.getImage(0, 0, 4, 4);
                print("add " + hex(g2.getRGBPixel(1, 1)) + " getImage " + copy.getWidth() + "x"
                        + copy.getHeight() + " " + hex(copy.getGraphics().getRGBPixel(0, 0))
                        + " between " + hex(Graphics2.getIntermediateColor(0x000000, 0xffffff,
                        128)));
                g2.drawNumber(10, 30, 1234, 3);
                break;
            case Display.KEY_5:
                PalettedImage pal = PalettedImage.createPalettedImage(GIF);
                Palette p = pal.getPalette();
                print("palette " + p.getEntryCount() + " " + hex(p.getEntry(0)) + " "
                        + hex(p.getEntry(1)));
                p.setEntry(0, 0xff0000);
                g.drawImage(pal, 0, 0);
                TransparentImage t = TransparentImage.createTransparentImage(
                        Image.createImage(2, 1, new int[] {0x00ff00, 0xffffff}, 0));
                t.setTransparentColor(0x00ff00);
                t.setTransparentEnabled(true);
                g.drawImage(t, 0, 1);
                print("paletted " + hex(g.getRGBPixel(0, 0)) + " " + hex(g.getRGBPixel(1, 0))
                        + " transparent " + hex(g.getRGBPixel(0, 1)) + " "
                        + hex(g.getRGBPixel(1, 1)));
                break;
            case Display.KEY_6:
                Image tiles = Image.createImage(2, 1, new int[] {0xff0000, 0x0000ff}, 0);
                Sprite a = new Sprite(tiles);
                a.setLocation(0, 0);
                Sprite f = new Sprite(tiles);
                f.setLocation(0, 1);
                f.setFlipMode(Graphics2.FLIP_HORIZONTAL);
                ((Graphics2) g).drawSpriteSet(new SpriteSet(new Sprite[] {a, f}));
                Image red1 = Image.createImage(1, 1, new int[] {0xff0000}, 0);
                Image blue1 = Image.createImage(1, 1, new int[] {0x0000ff}, 0);
                ImageMap map = new ImageMap(1, 1, 2, 2, new byte[] {0, 1, -1, 0},
                        new Image[] {red1, blue1});
                ((Graphics2) g).drawImageMap(map, 5, 0);
                print("sprites " + hex(g.getRGBPixel(0, 0)) + " " + hex(g.getRGBPixel(0, 1))
                        + " map " + hex(g.getRGBPixel(5, 0)) + " " + hex(g.getRGBPixel(6, 0))
                        + " " + hex(g.getRGBPixel(5, 1)) + " " + hex(g.getRGBPixel(6, 1)));
                break;
            case Display.KEY_7:
                StereoScreen.setStereoMode(true);
                Image left = Image.createImage(4, 1, new int[] {1, 2, 3, 4}, 0);
                Image right = Image.createImage(4, 1, new int[] {5, 6, 7, 8}, 0);
                StereoImage si = StereoImage.createStereoImage(left, right);
                g.drawImage(si, 0, 0);
                print("stereo " + StereoScreen.isStereoMode() + " " + si.getWidth() + "x"
                        + si.getHeight() + " " + hex(g.getRGBPixel(0, 0)) + " "
                        + hex(g.getRGBPixel(1, 0)) + " " + hex(g.getRGBPixel(2, 0)) + " "
                        + hex(g.getRGBPixel(3, 0)));
                break;
            default:
                print("key " + key);
            }
        } catch (Exception e) {
            print("error " + e);
        }
    }
}
