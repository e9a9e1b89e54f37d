/*
 * Writes pixels through the canvas Graphics with a shifted origin and reads them back both as RGB
 * values and as colour numbers. It also checks the argument rules shared by the bulk pixel
 * methods. PictureApp is launched once for the class, so its blank canvas exists before the tests.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.BeforeClass;
import org.junit.Test;

/** J10: pixels written on the canvas read back, as colour numbers and as RGB values. */
public class PixelsTest {

    @BeforeClass
    public static void launch() throws Throwable {
        PictureApp.launch();
    }

    @Test
    public void pixelsWrittenReadBack() {
        Graphics g = PictureApp.canvas.getGraphics();
        g.setOrigin(10, 10);
        // Only the low 24 bits are expected to survive: 0x12345678 reads back as 0x345678.
        g.setRGBPixel(0, 0, 0x12345678);
        g.setColor(Graphics.getColorOfRGB(1, 2, 3));
        g.setPixel(1, 0);
        // Offset 1 skips the 9, so (2,0) and (3,0) become red and lime.
        g.setPixels(2, 0, 2, 1, new int[] {9, Graphics.getColorOfName(Graphics.RED),
            Graphics.getColorOfName(Graphics.LIME)}, 1);
        // Read offset 1 leaves index 0 of the new array at 0. The array therefore holds 1 + 4×1 =
        // 5 entries.
        assertArrayEquals(new int[] {0, 0x345678, 0x010203, 0xff0000, 0x00ff00},
                g.getRGBPixels(0, 0, 4, 1, null, 1));
        g.setRGBPixels(0, 1, 2, 1, new int[] {0xabcdef, 0x000001}, 0);
        assertArrayEquals(new int[] {Graphics.getColorOfRGB(0xab, 0xcd, 0xef),
            Graphics.getColorOfRGB(0, 0, 1)}, g.getPixels(0, 1, 2, 1, new int[2], 0));
        g.setOrigin(0, 0);
        // With the origin reset, (10,11) is the pixel written at (0,1) under origin (10,10).
        assertEquals(Graphics.getColorOfRGB(0xab, 0xcd, 0xef), g.getPixel(10, 11));
    }

    @Test
    public void argumentChecks() {
        final Graphics g = PictureApp.canvas.getGraphics();
        final int[] four = new int[4];
        // Zero width and negative height are illegal arguments. A negative offset, or an offset
        // that pushes 2×2 values past a 4-element array, is an index error.
        assertThrows(IllegalArgumentException.class, () -> g.getPixels(0, 0, 0, 1, null, 0));
        assertThrows(IllegalArgumentException.class, () -> g.getRGBPixels(0, 0, 1, -1, four, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> g.getRGBPixels(0, 0, 2, 2, four, -1));
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> g.getPixels(0, 0, 2, 2, four, 1));
        // A null array is rejected even when width and height are both zero.
        assertThrows(NullPointerException.class, () -> g.setRGBPixels(0, 0, 0, 0, null, 0));
        assertThrows(IllegalArgumentException.class, () -> g.setPixels(0, 0, 0, 1, four, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> g.setRGBPixels(0, 0, 2, 2, four, 1));
        // With a null array, a new one of offset + width × height = 4 + 3×2 = 10 entries is
        // expected.
        assertEquals(10, g.getPixels(0, 0, 3, 2, null, 4).length);
    }
}
