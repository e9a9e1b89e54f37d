/*
 * Host stand-in (stubs/): the natives of com.ixvano.opt.ui.TransparentImageImpl, an image drawn
 * with one colour left out. Not part of the program.
 */
package host.opt.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import host.Host;
import host.ui.Graphics;
import host.ui.ImageImpl;

/**
 * The transparent image has pixels of its own (ARGB, under its own imageID) made from the source
 * image's: at its making, and again at each new transparent colour, when the pixels of that
 * colour lose their opacity (-1: none do).
 */
public class TransparentImageImpl {

    private static final Map<Integer, BufferedImage> sources =
            new HashMap<Integer, BufferedImage>();

    /** UIException 1 for a disposed image, 4 for an application's own Image class. */
    static Object instantiate(Object image) throws Exception {
        StereoImage.checkImage(image);
        BufferedImage src = ImageImpl.pixels(image);
        Constructor<?> c = Host.type("com.ixvano.opt.ui.TransparentImageImpl")
                .getDeclaredConstructor();
        c.setAccessible(true);
        Object t = c.newInstance();
        int id = ImageImpl.add(copy(src, -1));
        synchronized (sources) {
            sources.put(Integer.valueOf(id), src);
        }
        Host.setField(t, "imageID", Integer.valueOf(id));
        return t;
    }

    static BufferedImage copy(BufferedImage src, int transparent) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) == transparent) {
                px[i] = 0;
            }
        }
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        b.setRGB(0, 0, w, h, px, 0, w);
        return b;
    }

    static void setTransparentColor0(Object image, int color) {
        Integer id = (Integer) Host.field(image, "imageID");
        ImageImpl.pixels(id.intValue());
        BufferedImage src;
        synchronized (sources) {
            src = sources.get(id);
        }
        synchronized (Graphics.images) {
            Graphics.images.put(id, copy(src, color));
        }
    }

    static int getWidth0(Object image) {
        return ImageImpl.pixels(image).getWidth();
    }

    static int getHeight0(Object image) {
        return ImageImpl.pixels(image).getHeight();
    }

    static void dispose0(Object image) {
        synchronized (sources) {
            sources.remove(Host.field(image, "imageID"));
        }
        StereoImage.dispose0(image);
    }
}
