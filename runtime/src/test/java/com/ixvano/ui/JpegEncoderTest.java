/*
 * Launches PictureApp for the class and encodes both an off-screen image and a region of its
 * canvas with the JPEG encoder, decoding the results with ImageIO. Colours are compared with
 * PictureApp.near because JPEG changes pixel values slightly. The second test checks the refusals:
 * an encoder name in the wrong case, a bad quality value, a region outside the image, an empty
 * region, a new canvas and a disposed image.
 */
package com.ixvano.ui;

import static com.ixvano.ui.PictureApp.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.opt.ui.Graphics2;

/** J21: an image or the current canvas JPEG-encoded; the JPEG decodes back to the picture. */
public class JpegEncoderTest {

    @BeforeClass
    public static void launch() throws Throwable {
        PictureApp.launch();
    }

    @Test
    public void encodesImageAndCanvas() throws Exception {
        Image img = Image.createImage(16, 8);
        Graphics ig = img.getGraphics();
        ig.setColor(Graphics.getColorOfName(Graphics.RED));
        // Only the left 8x8 half turns red; the right half keeps the image's white fill, which is
        // checked at x 13.
        ig.fillRect(0, 0, 8, 8);
        ImageEncoder e = ImageEncoder.getEncoder("JPEG");
        e.setAttribute(ImageEncoder.QUALITY, ImageEncoder.ATTR_QUALITY_HIGH);
        EncodedImage enc = e.encode(img, 0, 0, 16, 8);
        BufferedImage b = ImageIO.read(enc.getInputStream());
        assertEquals(16, b.getWidth());
        assertEquals(8, b.getHeight());
        // Samples are taken away from the red and white edge at x 8, where JPEG blurring could
        // shift the colours.
        assertTrue(near(0xff0000, b.getRGB(2, 4)));
        assertTrue(near(0xffffff, b.getRGB(13, 4)));
        // The encoded result also comes back as a MediaImage, which must be put in use before its
        // image is read.
        MediaImage m = enc.getImage();
        m.use();
        assertEquals(16, m.getImage().getWidth());
        Graphics2 g2 = (Graphics2) PictureApp.canvas.getGraphics();
        g2.drawNthImage(m, 50, 50, 0);
        // Drawn at (50, 50), the pixel at (52, 54) lies inside the red half.
        assertTrue(near(0xff0000, g2.getRGBPixel(52, 54)));
        Graphics g = PictureApp.canvas.getGraphics();
        g.setColor(Graphics.getColorOfName(Graphics.BLUE));
        g.fillRect(30, 30, 10, 10);
        // The region starts at x 25, so the blue square starting at x 30 begins at column 5;
        // column 1 stays white and column 8 is blue.
        b = ImageIO.read(e.encode(PictureApp.canvas, 25, 30, 10, 10).getInputStream());
        assertTrue(near(0xffffff, b.getRGB(1, 5)));
        assertTrue(near(0x0000ff, b.getRGB(8, 5)));
    }

    @Test
    public void refusals() {
        final Image img = Image.createImage(16, 8);
        final ImageEncoder e = ImageEncoder.getEncoder("JPEG");
        // Encoder names are case-sensitive, and the lower-case name gives status 4.
        assertEquals(4, assertThrows(UIException.class, () -> ImageEncoder.getEncoder("jpeg"))
                .getStatus());
        assertThrows(IllegalArgumentException.class,
                () -> e.setAttribute(ImageEncoder.QUALITY, 3));
        // Starting at x 1, a width of 16 runs one column past the 16-wide image.
        assertThrows(IllegalArgumentException.class, () -> e.encode(img, 1, 0, 16, 8));
        assertThrows(IllegalArgumentException.class, () -> e.encode(img, 0, 0, 0, 8));
        final Canvas other = new Canvas() {
            public void paint(Graphics g) {
            }
        };
        // A canvas that was never shown gives status 1.
        assertEquals(1, assertThrows(UIException.class, () -> e.encode(other, 0, 0, 8, 8))
                .getStatus());
        // After dispose, the same image that encoded before is refused, also with status 1.
        img.dispose();
        assertEquals(1, assertThrows(UIException.class, () -> e.encode(img, 0, 0, 8, 8))
                .getStatus());
    }
}
