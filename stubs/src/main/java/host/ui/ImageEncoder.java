/*
 * Host stand-in (stubs/): the native of com.ixvano.ui.ImageEncoder, the phone's JPEG encoder.
 * Not part of the program.
 */
package host.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import host.Host;

/** Encodes with javax.imageio; the bytes are held for the EncodedImage it makes. */
public class ImageEncoder {

    /** Packed R, G, B bytes, row by row, to a JPEG at quality percent, as an EncodedImage. */
    static Object encodeJpegImage(Object encoder, byte[] rgb, int width, int height, int quality)
            throws Exception {
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0, p = 0; i < width * height; i++, p += 3) {
            b.setRGB(i % width, i / width,
                    (rgb[p] & 0xff) << 16 | (rgb[p + 1] & 0xff) << 8 | (rgb[p + 2] & 0xff));
        }
        Constructor<?> c = Host.type("com.ixvano.ui.EncodedImage").getDeclaredConstructor();
        c.setAccessible(true);
        Object e = c.newInstance();
        EncodedImage.hold(e, jpeg(b, quality / 100f));
        return e;
    }

    static byte[] jpeg(BufferedImage b, float quality) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream s = ImageIO.createImageOutputStream(out);
        try {
            w.setOutput(s);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality);
            w.write(null, new IIOImage(b, null, null), p);
        } finally {
            s.close();
            w.dispose();
        }
        return out.toByteArray();
    }
}
