/*
 * Host stand-in (stubs/): the natives of com.ixvano.opt.ui.Graphics2, the extended 2-D drawing.
 * Not part of the program.
 */
package host.opt.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import host.Host;
import host.ui.Blit;
import host.ui.Graphics;
import host.ui.ImageImpl;
import host.ui.MediaImageImpl;

/**
 * Draws with the Graphics id of the receiver; render modes and flips as host.ui.Blit tells.
 */
public class Graphics2 {

    static void setCoordinateMode0(Object g, int coordinate) {
        Graphics.setCoordinateMode(Graphics.id(g), coordinate);
    }

    static void setRenderMode0(Object g, int renderMode) {
        Graphics.setRenderMode(Graphics.id(g), renderMode);
    }

    /** A sprite: part (startX, startY, width, height) of the image at (x, y). */
    static void drawImage0(Object g, Object image, int x, int y, int width, int height,
            int startX, int startY, int flipMode, int renderMode) {
        Graphics.drawImage(Graphics.id(g), ImageImpl.pixels(image), x, y, width, height, startX,
                startY, flipMode, renderMode);
    }

    /** Frame nth (the last past the end) of a media image in use; nothing when not in use. */
    static void drawNthImage0(Object g, Object media, int x, int y, int nth) {
        Object image = Host.field(media, "image");
        Integer id = image == null ? null : (Integer) Host.field(image, "imageID");
        BufferedImage src = id == null ? null : MediaImageImpl.frame(id.intValue(), nth);
        if (src != null) {
            Graphics.drawImage(Graphics.id(g), src, x, y, src.getWidth(), src.getHeight(), 0,
                    0, 0, Blit.PLAIN);
        }
    }

    /** The number's last maxDigit digits (a minus sign kept), with y as the baseline. */
    static void drawNumber0(Object g, int x, int y, int number, int maxDigit)
            throws Exception {
        String s = String.valueOf(Math.abs((long) number));
        if (maxDigit > 0 && s.length() > maxDigit) {
            s = s.substring(s.length() - maxDigit);
        }
        if (number < 0) {
            s = "-" + s;
        }
        g.getClass().getMethod("drawString", String.class, int.class, int.class).invoke(g, s, x,
                y);
    }

    /** A new image holding the pixels of (x, y, width, height), origin applied. */
    static Object getImage0(Object g, int x, int y, int width, int height) throws Exception {
        int id = Graphics.id(g);
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics.fill(b, 0, 0, width, height, 0xffffff);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                b.setRGB(i, j, Graphics.pixel(id, x + i, y + j, 0xffffff));
            }
        }
        // ImageImpl(int id, MediaImageImpl media), found without initialising the media class
        for (Constructor<?> c : Host.type("com.ixvano.ui.ImageImpl").getDeclaredConstructors()) {
            if (c.getParameterTypes().length == 2) {
                c.setAccessible(true);
                return c.newInstance(ImageImpl.add(b), null);
            }
        }
        throw new NoSuchMethodException("ImageImpl(int, MediaImageImpl)");
    }

    /** Color numbers are 0xRRGGBB: each channel moves from color1 to color2 by ratio/255. */
    static int getIntermediateColor0(int color1, int color2, int transRatio) {
        int r = Math.max(0, Math.min(255, transRatio));
        int c = 0;
        for (int s = 0; s <= 16; s += 8) {
            int a = (color1 >> s) & 0xff;
            int b = (color2 >> s) & 0xff;
            c |= (a + (b - a) * r / 255) << s;
        }
        return c;
    }

    /** Marks the Graphics as capsuled when the sprite's image is, through the program's own path. */
    static void succeedCapsuledStatus(Object g, Object image) throws Exception {
        Class<?> x = Host.type("com.ixvano.ui.UiPrivateXString");
        Method capsuled = x.getDeclaredMethod("isCapsuledImage", Host.type("com.ixvano.ui.Image"));
        capsuled.setAccessible(true);
        if (((Boolean) capsuled.invoke(null, image)).booleanValue()) {
            Class<?> gc = Host.type("com.ixvano.ui.Graphics");
            Method mark = gc.getDeclaredMethod("setCapsuled", gc);
            mark.setAccessible(true);
            mark.invoke(null, g);
        }
    }
}
