/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.Font: a fixed-width font model taken from
 * the settings (font.N = half-width character width, ascent, descent for size N). Not part of
 * the program.
 */
package host.ui;

import host.Host;

public class Font {

    private static int metric(int size, int which) {
        String[] m = Host.get("font." + size, "6,10,2").split(",");
        return Integer.parseInt(m[which].trim());
    }

    /** Half-width characters (ASCII, half-width kana) take one cell, all others two. */
    private static int charWidth(int size, char c) {
        boolean half = c < 0x100 || (c >= 0xff61 && c <= 0xff9f);
        return half ? metric(size, 0) : 2 * metric(size, 0);
    }

    static int getAscent(Object font, int face, int style, int size) {
        return metric(size, 1);
    }

    static int getDescent(Object font, int face, int style, int size) {
        return metric(size, 2);
    }

    static int stringWidth0(Object font, int face, int style, int size, String s, int start,
            int length) {
        int end = length < 0 ? s.length() : start + length;
        int w = 0;
        for (int i = start; i < end; i++) {
            w += charWidth(size, s.charAt(i));
        }
        return w;
    }

    /** The index after the last character, from start, that fits in the width. */
    static int getLineBreak0(Object font, int face, int style, int size, String s, int start,
            int length, int width) {
        int i = start;
        for (int w = 0; i < start + length; i++) {
            w += charWidth(size, s.charAt(i));
            if (w > width) {
                break;
            }
        }
        return i;
    }

    static int getItalicAdj0(Object font, int size) {
        return metric(size, 0) / 3;
    }
}
