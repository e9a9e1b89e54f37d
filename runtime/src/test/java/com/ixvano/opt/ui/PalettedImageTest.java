/*
 * Checks that paletted images recolour through their palette and that transparent images drop one
 * colour, drawing onto the launched picture app's canvas. launch builds one two-pixel GIF in
 * memory and both tests share it. The first test draws into three canvas rows, some of them more
 * than once, and then reads all three back in one call, so only the last draw to each pixel shows
 * in the expected array. The second test checks the refusals and the status codes they carry.
 */
package com.ixvano.opt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.ui.Graphics;
import com.ixvano.ui.Image;
import com.ixvano.ui.PictureApp;
import com.ixvano.ui.UIException;

/** J26: paletted images recoloured by their palette, and transparent images. */
public class PalettedImageTest {

    /**
     * Encoded GIF bytes, set once in launch before any test reads them.
     */
    static byte[] gif;

    @BeforeClass
    public static void launch() throws Throwable {
        PictureApp.launch();
        // A two-entry 8-bit colour model of black then white, with -1 meaning no transparent
        // index; every pixel starts at index 0.
        BufferedImage b = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, 2, new int[] {0x000000, 0xffffff}, 0, false, -1, 0));
        // Sets pixel x=1 to index 1 (white), so the image reads black, white.
        b.getRaster().setSample(1, 0, 0, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(b, "gif", out);
        gif = out.toByteArray();
    }

    @Test
    public void palettesRecolourAndColoursDropOut() {
        Graphics g = PictureApp.canvas.getGraphics();
        PalettedImage p = PalettedImage.createPalettedImage(gif);
        assertEquals(2, p.getWidth());
        Palette pal = p.getPalette();
        assertEquals(0xffffff, pal.getEntry(1));
        // The palette from getPalette is live: changing entry 0 before drawing makes row 0 read
        // 0xff0000, 0xffffff.
        pal.setEntry(0, 0xff0000);
        g.drawImage(p, 0, 0);
        // After setPalette, row 1 is drawn from the new palette, so x=0 reads 0x00ff00; the edit
        // to the old palette object comes after the replacement.
        p.setPalette(new Palette(new int[] {0x00ff00, 0x0000ff}));
        pal.setEntry(1, 0x123456);
        g.drawImage(p, 0, 1);
        TransparentImage t = TransparentImage.createTransparentImage(
                Image.createImage(2, 1, new int[] {0x000001, 0x000002}, 0));
        // Setting the colour alone drops nothing: row 2 reads both 1 and 2.
        t.setTransparentColor(0x000001);
        g.drawImage(t, 0, 2);
        // With transparency enabled, the 0x000001 pixel is skipped, so row 1 keeps green at x=0
        // and gets 2 at x=1.
        t.setTransparentEnabled(true);
        g.drawImage(t, 0, 1);
        // Reads a 2-by-3 block in row order: row 0, then row 1, then row 2.
        assertArrayEquals(new int[] {0xff0000, 0xffffff, 0x00ff00, 2, 1, 2},
                g.getRGBPixels(0, 0, 2, 3, null, 0));
    }

    @Test
    public void rules() {
        final Palette pal = new Palette(2);
        assertThrows(IllegalArgumentException.class, () -> new Palette(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> pal.setEntry(2, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> pal.getEntry(-1));
        // 0x1000000 needs more than 24 bits and is refused.
        assertThrows(IllegalArgumentException.class, () -> pal.setEntry(0, 0x1000000));
        final PalettedImage p = PalettedImage.createPalettedImage(gif);
        // A paletted image cannot be wrapped as a transparent image (status 4), and neither can
        // bytes that are not a GIF.
        assertEquals(4, assertThrows(UIException.class,
                () -> TransparentImage.createTransparentImage(p)).getStatus());
        assertEquals(4, assertThrows(UIException.class,
                () -> PalettedImage.createPalettedImage(new byte[] {1, 2, 3})).getStatus());
        final TransparentImage t = TransparentImage.createTransparentImage(Image.createImage(1, 1));
        assertThrows(IllegalArgumentException.class, () -> t.setTransparentColor(-1));
        // An Image subclass that the runtime did not create is also refused with status 4.
        assertEquals(4, assertThrows(UIException.class,
                () -> TransparentImage.createTransparentImage(new Image() {
                    public void dispose() {
                    }
                })).getStatus());
        // Disposed images give status 1, both as input to createTransparentImage and on a later
        // call to the disposed image.
        final Image gone = Image.createImage(1, 1);
        gone.dispose();
        assertEquals(1, assertThrows(UIException.class,
                () -> TransparentImage.createTransparentImage(gone)).getStatus());
        t.dispose();
        assertEquals(1, assertThrows(UIException.class, t::getWidth).getStatus());
    }
}
