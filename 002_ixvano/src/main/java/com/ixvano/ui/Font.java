/*
 * Turns an int font code into three small indexes (face, style and size) and answers metric and
 * width queries by passing them to native methods. Codes with top nibble 7 are decoded field by
 * field; codes with top nibble 0 choose heading or default settings by their low nibble. The
 * default font and its ascent, descent, height and width of "m" are cached in static fields that
 * setDefaultFont refreshes together. Every XString overload checks for null, loads the string
 * value and reuses the String path.
 */
package com.ixvano.ui;

import com.ixvano.lang.XString;

public class Font {

    public static final int FACE_SYSTEM       = 0x71000000;
    public static final int FACE_MONOSPACE    = 0x72000000;
    public static final int FACE_PROPORTIONAL = 0x73000000;

    public static final int STYLE_PLAIN      = 0x70100000;
    public static final int STYLE_BOLD       = 0x70110000;
    public static final int STYLE_ITALIC     = 0x70120000;
    public static final int STYLE_BOLDITALIC = 0x70130000;

    public static final int SIZE_MEDIUM = 0x70000200;
    public static final int SIZE_SMALL  = 0x70000100;
    public static final int SIZE_LARGE  = 0x70000300;
    public static final int SIZE_TINY   = 0x70000400;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_HEADING = 1;

    int face;
    int style;
    int size;

    /**
     * 0x71100400 decodes through the constructor to face 0, style 0 (its style nibble is 0) and
     * size 3. The cached metrics below must follow this field, because static fields initialize in
     * textual order.
     */
    static Font defaultFont = new Font(0x71100400);
    static int defaultAscent = defaultFont.getAscent();
    static int defaultDescent = defaultFont.getDescent();
    static int defaultHeight = defaultFont.getHeight();
    static int defaultWidth = defaultFont.stringWidth("m");


    protected Font() {
    }


    Font(int fontCode) {
        face = 0;
        style = 0;
        // Face 0, style 0 and size 3 remain for any field that the code below does not match.
        size = 3;
        
        // Codes built by OR-ing the constants keep top nibble 7: FACE_MONOSPACE | STYLE_BOLD |
        // SIZE_LARGE is 0x72110300, which gives face 1, style 1 and size 2. Size is remapped, so
        // SIZE_MEDIUM (2) becomes 0 and SIZE_TINY (4) becomes 3.
        if( (fontCode & 0xf0000000) == 0x70000000 ) {
            int _face = (fontCode & 0x0f000000) >> 24;
            int _style = (fontCode & 0x000f0000) >> 16;
            int _size = (fontCode & 0x00000f00) >> 8;
            
            if( _face == 1) face = 0;
            else if(_face == 2) face = 1;
            else if(_face == 3) face = 2;
            
            // A style nibble above 3, such as 5, leaves style at 0.
            if( _style >= 0 && _style <= 3) style = _style;
            
            if(_size == 1) size = 1;
            else if(_size == 2) size = 0;
            else if(_size == 3) size = 2;
            else if(_size == 4) size = 3;
        }
        else if( (fontCode & 0xf0000000) == 0x00000000 ) {
            // TYPE_HEADING gives face 0, style 1 and size 2. Any other low nibble gives face 0,
            // style 0 and size 3, and the rest of the code is ignored.
            if( (fontCode & 0xf) == TYPE_HEADING ) {
                face = 0;
                style = 1;
                size = 2;
            }
            else {
                face=0;
                style=0;
                size=3;
            }
        }
        else throw new IllegalArgumentException("Invalid font type");
    }


    public static Font getDefaultFont() {
        return defaultFont;
    }


    /**
     * All four cached metrics are recomputed from the new font; null throws and leaves the old
     * default in place.
     */
    public static void setDefaultFont(Font font) {
        if( font != null ) {
            defaultFont = font;
            defaultAscent = defaultFont.getAscent();
            defaultDescent = defaultFont.getDescent();
            defaultHeight = defaultFont.getHeight();
            defaultWidth = defaultFont.stringWidth("m");
        }
        else throw new NullPointerException();
    }


    public static Font getFont( int fontCode ) {
        return new Font(fontCode);
    }


    public int getLineBreak(String s, int start, int length, int width) {
        return getLineBreak0(face, style, size, s, start, length, width);
    }


    public int getLineBreak(XString xs, int start, int length, int width) {
        if ( xs == null ) {
            throw new NullPointerException();
        }
        return getLineBreak0(face, style, size, UiPrivateXString.loadXStringValue(xs), start, length, width);
    }


    public int getAscent() {
        return getAscent(face, style, size);
    }


    public int getDescent() {
        return getDescent(face, style, size);
    }


    public int getHeight() {
        return getAscent()+getDescent();
    }


    /**
     * Non-empty text always gets the font's full height whatever its characters, and an empty
     * string gets 0.
     */
    public int getBBoxHeight(String s) {
        if ( s == null ) {
            throw new NullPointerException();
        }
        if ( s.length() == 0 ) {
            return 0;
        }
        else {
            return getHeight();
        }
    }


    public int getBBoxHeight(XString xs) {
        if ( xs == null ) {
            throw new NullPointerException();
        }
        String s = UiPrivateXString.loadXStringValue(xs);
        if ( s.length() == 0 ) {
            return 0;
        }
        else {
            return getHeight();
        }
    }


    public int getBBoxWidth(String s) {
        if ( s == null ) {
            throw new NullPointerException();
        }
        return stringWidth(s);
    }


    public int getBBoxWidth(XString xs) {
        if ( xs == null ) {
            throw new NullPointerException();
        }
        return stringWidth(UiPrivateXString.loadXStringValue(xs));
    }


    public int getBBoxWidth(XString xs, int start, int length)  {
        if ( xs == null )  {
            throw new NullPointerException();
        }
        String s = UiPrivateXString.loadXStringValue(xs);
        // For a 5-character string, start 2 with length 3 is accepted, while length 4 or start -1
        // throws StringIndexOutOfBoundsException.
        if ((start >= 0) && (length >= 0) &&
            ((start + length) <= s.length()) && (start <= s.length())) {
            return stringWidth(s, start, length);
        }
        else {
            throw new StringIndexOutOfBoundsException();
        }
    }


    public int stringWidth(String s) {
        // The whole-string form passes length -1, while the ranged forms pass a length already
        // checked to be non-negative.
        return stringWidth0(face, style, size, s, 0, -1);
    }


    public int stringWidth(XString xs) {
        if ( xs == null ) {
            throw new NullPointerException();
        }
        return stringWidth(UiPrivateXString.loadXStringValue(xs));
    }


    public int stringWidth(XString xs, int start, int length) {
        if ( xs == null ) {
            throw new NullPointerException();
        }
        String s = UiPrivateXString.loadXStringValue(xs);
        if ((start >= 0) && (length >= 0) &&
            ((start + length) <= s.length()) && (start <= s.length())) {
            return stringWidth(s, start, length);
        }
        else {
            throw new StringIndexOutOfBoundsException();
        }
    }


    /**
     * Packs the same three fields that equals compares, so equal fonts hash alike; face 1, style 1
     * and size 2 give 0x01010200.
     */
    public int hashCode() {
        return face << 24 | style << 16 | size << 8;
    }

    public boolean equals(Object obj) {
        if( obj instanceof Font ) {
            Font f = (Font) obj;
            return (f.face == face
                && f.style == style
                && f.size == size);
        }
        else return false;
    }

    int stringWidth(String s, int start, int length) {
        return stringWidth0(face, style, size, s, start, length);
    }

    /**
     * Only styles 2 and 3, decoded from STYLE_ITALIC and STYLE_BOLDITALIC, get the native
     * adjustment; other styles get 0.
     */
    int getItalicAdj() {
        if( style == 2 || style == 3 ) {
            return getItalicAdj0(size);
        }
        else return 0;
    }

    private native int getAscent(int face, int style, int size);
    private native int getDescent(int face, int style, int size);
    private native int stringWidth0(int face, int style, int size,
                                    String s, int start, int length);
    private native int getLineBreak0(int face, int style, int size,
                                     String s, int start, int length,
                                     int width);
    private native int getItalicAdj0(int size);
}
