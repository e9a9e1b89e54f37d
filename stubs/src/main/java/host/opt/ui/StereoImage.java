/*
 * Host stand-in (stubs/): the natives of com.ixvano.opt.ui.StereoImage, images for the 3-D LCD.
 * Not part of the program.
 */
package host.opt.ui;

import java.lang.reflect.Constructor;

import host.Host;
import host.ui.Graphics;
import host.ui.ImageImpl;

/**
 * A stereo image shows the pixels of the interleaved image the program made (its imageID is
 * that image's). An image of a class the host holds no pixels for (an application's own) is
 * refused with UIException 4, one whose pixels are gone with UIException 1.
 */
public class StereoImage {

    /** The image classes whose pixels the host holds. */
    private static final java.util.List<String> IMAGES = java.util.Arrays.asList(
            "com.ixvano.ui.ImageImpl", "com.ixvano.opt.ui.PalettedImageImpl",
            "com.ixvano.opt.ui.TransparentImageImpl", "com.ixvano.opt.ui.StereoImage");

    static Object instantiate(Object image) throws Exception {
        checkImage(image);
        Constructor<?> c = Host.type("com.ixvano.opt.ui.StereoImage").getDeclaredConstructor();
        c.setAccessible(true);
        Object s = c.newInstance();
        Host.setField(s, "imageID", Host.field(image, "imageID"));
        return s;
    }

    static Object checkImage(Object image) {
        if (!IMAGES.contains(image.getClass().getName())) {
            throw ImageImpl.uiException(4, "Unsupported image type");
        }
        ImageImpl.pixels(image);
        return image;
    }

    static Object checkStereoImage(Object image) {
        checkImage(image);
        return image;
    }

    static int getWidth0(Object image) {
        return ImageImpl.pixels(image).getWidth();
    }

    static int getHeight0(Object image) {
        return ImageImpl.pixels(image).getHeight();
    }

    /** Frees the pixels of an image object of this package and clears its imageID. */
    static void dispose0(Object image) {
        synchronized (Graphics.images) {
            Graphics.images.remove(Host.field(image, "imageID"));
        }
        Host.setField(image, "imageID", Integer.valueOf(0));
    }
}
