/*
 * Checks off-screen images. An image starts out white, is drawn on through its own Graphics, and
 * has part of it copied onto the PictureApp canvas. Once disposed, it is refused with status 1.
 * launch() starts PictureApp through Launcher once for the class, so PictureApp.canvas exists
 * before the tests.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.BeforeClass;
import org.junit.Test;

/** J12: off-screen images made, drawn on, drawn with Graphics.drawImage and disposed. */
public class OffscreenImageTest {

    @BeforeClass
    public static void launch() throws Throwable {
        PictureApp.launch();
    }

    @Test
    public void imagesDrawnOnAndDrawn() {
        Image img = Image.createImage(4, 3);
        assertEquals(4, img.getWidth());
        assertEquals(3, img.getHeight());
        Graphics ig = img.getGraphics();
        assertEquals(0xffffff, ig.getRGBPixel(3, 2));
        ig.setColor(Graphics.getColorOfName(Graphics.BLUE));
        ig.fillRect(1, 1, 2, 1);
        // The pixel array has offset 1, which skips the 7, so the 2x1 image is red then green and
        // overwrites (0,0) and (1,0).
        ig.drawImage(Image.createImage(2, 1, new int[] {7, 0xff0000, 0x00ff00}, 1), 0, 0);
        Graphics g = PictureApp.canvas.getGraphics();
        // Copies a source region starting at (1,0). The row at canvas y 20 gets green, white,
        // white from source x 1 to 3. Row 21 gets the blue fill at x 1 and 2, then white.
        g.drawImage(img, 20, 20, 1, 0, 3, 3);
        assertArrayEquals(new int[] {0x00ff00, 0xffffff, 0xffffff, 0x0000ff, 0x0000ff, 0xffffff},
                g.getRGBPixels(20, 20, 3, 2, null, 0));
    }

    @Test
    public void disposedImageIsRefused() {
        final Image img = Image.createImage(2, 2);
        img.getGraphics();
        img.dispose();
        // A second dispose does not throw.
        img.dispose();
        assertEquals(1, assertThrows(UIException.class, img::getWidth).getStatus());
        assertEquals(1, assertThrows(UIException.class, img::getGraphics).getStatus());
        // An image whose Graphics was never taken is still refused after dispose.
        final Image never = Image.createImage(2, 2);
        never.dispose();
        assertEquals(1, assertThrows(UIException.class, never::getGraphics).getStatus());
    }
}
