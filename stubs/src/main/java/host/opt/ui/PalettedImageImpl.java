/*
 * Host stand-in (stubs/): the natives of com.ixvano.opt.ui.PalettedImageImpl, images whose pixels
 * are palette indices. Not part of the program.
 */
package host.opt.ui;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

import host.Host;
import host.ui.Graphics;
import host.ui.ImageImpl;

/**
 * Data that javax.imageio decodes to indexed pixels (GIF, PNG or BMP with a palette) makes one;
 * its pixels live in host.ui.Graphics.images under the object's imageID, and a new palette
 * recolours them there. Other data is refused with UIException 4.
 */
public class PalettedImageImpl {

    static Object instantiate(byte[] data) throws Exception {
        BufferedImage b;
        try {
            b = ImageIO.read(new ByteArrayInputStream(data));
        } catch (java.io.IOException e) {
            b = null;
        }
        if (b == null || !(b.getColorModel() instanceof IndexColorModel)) {
            throw ImageImpl.uiException(4, "Unsupported image type");
        }
        Constructor<?> c = Host.type("com.ixvano.opt.ui.PalettedImageImpl")
                .getDeclaredConstructor();
        c.setAccessible(true);
        Object p = c.newInstance();
        Host.setField(p, "imageID", Integer.valueOf(ImageImpl.add(b)));
        return p;
    }

    static int[] getPalette0(Object image) {
        IndexColorModel m = (IndexColorModel) ImageImpl.pixels(image).getColorModel();
        int[] c = new int[m.getMapSize()];
        m.getRGBs(c);
        for (int i = 0; i < c.length; i++) {
            c[i] &= 0xffffff;
        }
        return c;
    }

    /** The pixels keep their indices; an index past the table shows no colour. */
    static void setPalette0(Object image, int[] colors) {
        BufferedImage b = ImageImpl.pixels(image);
        IndexColorModel m = (IndexColorModel) b.getColorModel();
        int[] table = colors.length == 0 ? new int[1] : colors;
        IndexColorModel n = new IndexColorModel(m.getPixelSize(), table.length, table, 0, false,
                m.getTransparentPixel(), m.getTransferType());
        synchronized (Graphics.images) {
            Graphics.images.put((Integer) Host.field(image, "imageID"),
                    new BufferedImage(n, b.getRaster(), false, null));
        }
    }

    static int getColors0(Object image) {
        return ((IndexColorModel) ImageImpl.pixels(image).getColorModel()).getMapSize();
    }

    static int getWidth0(Object image) {
        return ImageImpl.pixels(image).getWidth();
    }

    static int getHeight0(Object image) {
        return ImageImpl.pixels(image).getHeight();
    }

    static void dispose0(Object image) {
        StereoImage.dispose0(image);
    }
}
