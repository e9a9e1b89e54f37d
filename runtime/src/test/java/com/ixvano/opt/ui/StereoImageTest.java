/*
 * Checks the stereo screen's mode switch and stereo images made from a left and right image or
 * from one image, drawn into the first four rows of the picture canvas. The drawn results show
 * that a pair keeps the even columns of each image side by side, and that a wider image centres
 * its content. The refusals test checks size matching and the status of disposed images.
 */
package com.ixvano.opt.ui;

import static com.ixvano.opt.ui.Graphics2Test.row;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.ui.Graphics;
import com.ixvano.ui.Image;
import com.ixvano.ui.PictureApp;
import com.ixvano.ui.UIException;

/** J27: the stereo screen's mode, and stereo images made from one or two images. */
public class StereoImageTest {

    @BeforeClass
    public static void launch() throws Throwable {
        PictureApp.launch();
    }

    @Test
    public void stereoModeAndImages() {
        StereoScreen.setStereoMode(true);
        assertTrue(StereoScreen.isStereoMode());
        Graphics g = PictureApp.canvas.getGraphics();
        // Each 4-wide image gives its columns 0 and 2, left image first, so row 0 reads 1, 3, 5,
        // 7.
        StereoImage pair = StereoImage.createStereoImage(row(1, 2, 3, 4), row(5, 6, 7, 8));
        g.drawImage(pair, 0, 0);
        // A single 2-wide image draws as 9, 10, and columns 2 and 3 of row 1 read white.
        StereoImage one = StereoImage.createStereoImage(row(9, 10));
        g.drawImage(one, 0, 1);
        // Widening to 4 centres the 2-pixel content, so row 2 reads white, 9, 10, white.
        StereoImage wide = StereoImage.createStereoImage(4, 1, one);
        assertEquals(4, wide.getWidth());
        g.drawImage(wide, 0, 2);
        assertArrayEquals(new int[] {1, 3, 5, 7, 9, 10, 0xffffff, 0xffffff, 0xffffff, 9, 10,
            0xffffff}, g.getRGBPixels(0, 0, 4, 3, null, 0));
        // With width 3 the left image supplies two columns (0 and 2, giving 1 and 3) and the right
        // image one (column 0, giving 4).
        StereoImage odd = StereoImage.createStereoImage(row(1, 2, 3), row(4, 5, 6));
        g.drawImage(odd, 0, 3);
        assertArrayEquals(new int[] {1, 3, 4}, g.getRGBPixels(0, 3, 3, 1, null, 0));
        StereoScreen.setStereoMode(false);
        assertFalse(StereoScreen.isStereoMode());
    }

    @Test
    public void refusals() {
        final StereoImage s = StereoImage.createStereoImage(row(1, 2));
        s.setLeftImage(row(3, 4));
        // A 1-wide right image does not match the 2-wide left image.
        assertThrows(IllegalArgumentException.class, () -> s.setRightImage(row(3)));
        assertThrows(IllegalArgumentException.class,
                () -> StereoImage.createStereoImage(row(1), row(1, 2)));
        // Width 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> StereoImage.createStereoImage(0, 1, s));
        // After dispose, setters fail with status 1, as does building from a disposed image.
        s.dispose();
        assertEquals(1, assertThrows(UIException.class, () -> s.setLeftImage(row(3, 4)))
                .getStatus());
        final Image gone = row(1);
        gone.dispose();
        assertEquals(1, assertThrows(UIException.class,
                () -> StereoImage.createStereoImage(gone)).getStatus());
    }
}
