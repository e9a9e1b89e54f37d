/*
 * Tests the Graphics2 operations on the canvas graphics of a picture app launched once for the
 * class. Each test draws into its own region of the shared canvas, reads the pixels back with
 * getRGBPixels, and compares them with values worked out from the drawing, taking white as the
 * untouched colour. The text checks count non-white pixels in rectangles instead of matching exact
 * glyphs. The last tests reach a private helper class by reflection to check the capsule mark on
 * sprite output, and show which arguments are refused.
 */
package com.ixvano.opt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.lang.XString;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.Image;
import com.ixvano.ui.PictureApp;

/**
 * J25: the canvas's Graphics cast to Graphics2: render modes, flips, getImage, sprites, maps,
 * numbers; and J9's text, on the canvas and on an off-screen image.
 */
public class Graphics2Test {

    @BeforeClass
    public static void launch() throws Throwable {
        PictureApp.launch();
    }

    /**
     * Builds a one-pixel-high image from the given RGB values, left to right.
     */
    static Image row(int... rgb) {
        return Image.createImage(rgb.length, 1, rgb, 0);
    }

    @Test
    public void drawsInModesAndCopiesBack() {
        Graphics2 g = (Graphics2) PictureApp.canvas.getGraphics();
        g.setColor(Graphics.getColorOfRGB(0, 0x40, 0xc8));
        // The first three pixels start as 0x0040c8, the colour that each mode then draws onto.
        g.fillRect(0, 0, 3, 1);
        g.setRenderMode(Graphics2.OP_ADD, 255, 255);
        // OP_ADD adds channel by channel, so 0x0040c8 + 0x640000 = 0x6440c8; the OP_SUB below
        // gives a blue of 0xc8 - 0x50 = 0x78.
        g.drawImage(row(0x640000), 0, 0);
        g.setRenderMode(Graphics2.OP_SUB, 255, 255);
        g.drawImage(row(0x000050), 1, 0);
        g.setRenderMode(Graphics2.OP_REPL, 128, 127);
        // The expected 0x809fe3 fits white weighted by 128/255 plus the fill weighted by 127/255,
        // rounded down: green is 255*128/255 + 0x40*127/255 = 128 + 31 = 0x9f, and blue is 128 +
        // 99 = 0xe3.
        g.drawImage(row(0xffffff), 2, 0);
        g.setRenderMode(Graphics2.OP_REPL, 255, 0);
        // With source alpha 255 and destination alpha 0 the source replaces the pixel outright,
        // and the flip puts the two pixels at x 3 and 4 in reverse order.
        g.setFlipMode(Graphics2.FLIP_HORIZONTAL);
        g.drawImage(row(0x111111, 0x222222), 3, 0);
        assertArrayEquals(new int[] {0x6440c8, 0x004078, 0x809fe3, 0x222222, 0x111111},
                g.getRGBPixels(0, 0, 5, 1, null, 0));
        Image copy = g.getImage(3, 0, 2, 1);
        assertArrayEquals(new int[] {0x222222, 0x111111},
                copy.getGraphics().getRGBPixels(0, 0, 2, 1, null, 0));
        // Matches each channel of 0xff8040 times 128 divided by 256, rounded down, with black
        // adding nothing: 0xff gives 0x7f, 0x80 gives 0x40, and 0x40 gives 0x20.
        assertEquals(0x7f4020, Graphics2.getIntermediateColor(0xff8040, 0x000000, 128));
    }

    @Test
    public void drawsSpritesAndImageMaps() {
        Graphics2 g = (Graphics2) PictureApp.canvas.getGraphics();
        Image tiles = row(0xff0000, 0x0000ff);
        Sprite a = new Sprite(tiles);
        a.setLocation(0, 10);
        // b draws only the one-pixel tile at (1, 0) of tiles, the blue one, so (1, 11) stays
        // white.
        Sprite b = new Sprite(tiles, 1, 0, 1, 1);
        b.setLocation(0, 11);
        Sprite hidden = new Sprite(tiles);
        hidden.setLocation(0, 12);
        hidden.setVisible(false);
        Sprite flipped = new Sprite(tiles);
        flipped.setLocation(0, 13);
        flipped.setFlipMode(Graphics2.FLIP_HORIZONTAL);
        g.drawSpriteSet(new SpriteSet(new Sprite[] {a, b, hidden, flipped}));
        // Row by row: a gives red then blue, b gives blue then white, the invisible sprite gives
        // nothing, and the flipped sprite gives blue then red.
        assertArrayEquals(new int[] {0xff0000, 0x0000ff, 0x0000ff, 0xffffff, 0xffffff, 0xffffff,
            0x0000ff, 0xff0000}, g.getRGBPixels(0, 10, 2, 4, null, 0));
        // The expected pixels fit 2-by-1 cells in a 2-by-2 map: entries 0 and 1 pick the images,
        // and -1 leaves its cell blank, so row 10 reads 1, 2, 3, 4 and row 11 reads white, white,
        // 1, 2.
        ImageMap map = new ImageMap(2, 1, 2, 2, new byte[] {0, 1, -1, 0},
                new Image[] {row(1, 2), row(3, 4)});
        map.setWindow(0, 0, 2, 2);
        g.drawImageMap(map, 5, 10);
        assertArrayEquals(new int[] {1, 2, 3, 4, 0xffffff, 0xffffff, 1, 2},
                g.getRGBPixels(5, 10, 4, 2, null, 0));
    }

    /** How many pixels of (x, y, w, h) are not white. */
    private static int ink(Graphics g, int x, int y, int w, int h) {
        int n = 0;
        for (int p : g.getRGBPixels(x, y, w, h, null, 0)) {
            n += p == 0xffffff ? 0 : 1;
        }
        return n;
    }

    @Test
    public void drawsTextAndNumbers() {
        Graphics2 g = (Graphics2) PictureApp.canvas.getGraphics();
        // The text area is cleared first because the canvas is shared by all tests.
        g.clearRect(0, 100, 60, 60);
        g.setColor(Graphics.getColorOfName(Graphics.BLACK));
        g.drawString("Hello", 0, 112);
        // With baseline 112, ink is expected in the 15 rows from 100 up to the baseline.
        assertTrue(ink(g, 0, 100, 30, 15) > 20);
        assertEquals(0, ink(g, 0, 115, 60, 45)); // above the baseline, bar the descent
        // Ink is expected in the first 18 columns and none in the next 12.
        g.drawNumber(0, 132, 12345, 3);
        assertTrue(ink(g, 0, 120, 18, 15) > 10);
        assertEquals(0, ink(g, 18, 120, 12, 15)); // three digits
        // The clip keeps rows 100 to 139, so a string with baseline 155 must leave rows 140 to 159
        // blank.
        g.setClip(0, 100, 60, 40);
        g.drawString("Hello", 0, 155); // outside the clip
        assertEquals(0, ink(g, 0, 140, 60, 20));
        Image image = Image.createImage(20, 12);
        Graphics ig = image.getGraphics();
        // On the 20-pixel-wide off-screen image, ink is expected only in the left 12 columns.
        ig.drawChars("xHi".toCharArray(), 0, 10, 1, 2);
        assertTrue(ink(ig, 0, 0, 12, 12) > 10);
        assertEquals(0, ink(ig, 12, 0, 8, 12));
    }

    @Test
    public void spritesPassOnTheCapsuleMark() throws Exception {
        // The helpers are private and in another package, so they are looked up by name and made
        // accessible before being invoked.
        Class<?> x = Class.forName("com.ixvano.ui.UiPrivateXString");
        Method create = x.getDeclaredMethod("createXString");
        Method save = x.getDeclaredMethod("saveXStringValue", XString.class, String.class);
        Method capsuled = x.getDeclaredMethod("isCapsuledImage", Image.class);
        create.setAccessible(true);
        save.setAccessible(true);
        capsuled.setAccessible(true);
        XString secret = (XString) create.invoke(null);
        save.invoke(null, secret, "secret");
        Image shown = Image.createImage(8, 8);
        // Drawing the saved XString onto shown is the only step that differs between the two
        // sprite sources; the test expects target, but not plain, to report true from
        // isCapsuledImage.
        shown.getGraphics().drawString(secret, 0, 8);
        Image plain = Image.createImage(8, 8);
        Image target = Image.createImage(8, 8);
        ((Graphics2) plain.getGraphics()).drawSpriteSet(new SpriteSet(new Sprite[] {
            new Sprite(row(1))}));
        ((Graphics2) target.getGraphics()).drawSpriteSet(new SpriteSet(new Sprite[] {
            new Sprite(shown)}));
        assertEquals(Boolean.FALSE, capsuled.invoke(null, plain));
        assertEquals(Boolean.TRUE, capsuled.invoke(null, target));
    }

    @Test
    public void argumentChecks() {
        final Graphics2 g = (Graphics2) PictureApp.canvas.getGraphics();
        // Operation 3 is refused, and both alphas must lie between 0 and 255.
        assertThrows(IllegalArgumentException.class, () -> g.setRenderMode(3, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> g.setRenderMode(0, 256, 0));
        assertThrows(IllegalArgumentException.class, () -> g.setRenderMode(0, 0, -1));
        final Sprite s = new Sprite(row(1));
        // Flip mode 4 is refused.
        assertThrows(IllegalArgumentException.class, () -> s.setFlipMode(4));
        // With a set of one sprite, the extra arguments 1, 1 make drawSpriteSet throw
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> g.drawSpriteSet(new SpriteSet(new Sprite[] {s}), 1, 1));
        // A 2-by-2 map given only three entries is refused.
        assertThrows(IllegalArgumentException.class,
                () -> new ImageMap(1, 1, 2, 2, new byte[3], null));
    }
}
