package com.ixvano.ui;

import com.ixvano.lang.XString;

/**
 * Provides the means to create all types of graphics.
 */
public class Graphics {
    /**
     * The color black.
     */
    public static final int BLACK = 0;

    /**
     * The color blue.
     */
    public static final int BLUE = 1;

    /**
     * The color lime.
     */
    public static final int LIME = 2;

    /**
     * The color aqua.
     */
    public static final int AQUA = 3;

    /**
     * The color red.
     */
    public static final int RED = 4;

    /**
     * The color fuchsia.
     */
    public static final int FUCHSIA = 5;

    /**
     * The color yellow.
     */
    public static final int YELLOW = 6;

    /**
     * The color white.
     */
    public static final int WHITE = 7;

    /**
     * The color gray.
     */
    public static final int GRAY = 8;

    /**
     * The color navy.
     */
    public static final int NAVY = 9;

    /**
     * The color green.
     */
    public static final int GREEN = 10;

    /**
     * The color teal.
     */
    public static final int TEAL = 11;

    /**
     * The color maroon.
     */
    public static final int MAROON = 12;

    /**
     * The color purple.
     */
    public static final int PURPLE = 13;

    /**
     * The color olive.
     */
    public static final int OLIVE = 14;

    /**
     * The color silver.
     */
    public static final int SILVER = 15;

    /**
     * No flipping.
     */
    public static final int FLIP_NONE = 0;

    /**
     * Horizontal flip.
     */
    public static final int FLIP_HORIZONTAL = 1;

    /**
     * Vertical flip.
     */
    public static final int FLIP_VERTICAL = 2;

    /**
     * Rotation flip.
     */
    public static final int FLIP_ROTATE = 3;

    /**
     * Rotation to the left.
     */
    public static final int FLIP_ROTATE_LEFT = 4;

    /**
     * Rotation to the right.
     */
    public static final int FLIP_ROTATE_RIGHT = 5;

    /**
     * These are color numbers resolved natively from the name constants, not the name constants
     * themselves.
     */
    static final int black = getColorOfName0(BLACK);
    static final int white = getColorOfName0(WHITE);
    static final int gray = getColorOfName0(GRAY);
    static final int silver = getColorOfName0(SILVER);

    static int LINE_STYLE_NORMAL = 0;
    static int LINE_STYLE_DOTTED = 1;
    static {
	// Static initializers run in textual order, so the four colors above are resolved before
	// Display.init runs.
	Display.init();
    }

    private Frame owner; // the owner of the graphics
    /**
     * Native handle. 0 marks a disposed Graphics, as checked by disposed() and
     * setPictoColorEnabled.
     */
    int id;
    private boolean pictoColor = false; // pictogram color
    private Object finalizer;
    private Font initFont;

    /**
     * Creates an empty Graphics object.
     */
    protected Graphics() {
    }

    static Graphics create(Graphics src) {
	// The copy keeps the source's owner and passes withImage 0, where copy() passes 1.
	return create(src.owner, copyGraphics(src.id, 0));
    }

    static Graphics create(Frame target) {
	return create(target, createGraphics(Frame.defaultBackground));
    }

    static Graphics create(Frame target, int id) {
	Graphics g = instantiate();
	g.owner = target;
	g.id = id;
	g.pictoColor = false;
	// Only an ownerless Graphics starts enabled. A frame's Graphics stays disabled until
	// FrameImpl.enable.
	g.setEnabled(target == null);
	g.setFont(Font.getDefaultFont());
	// initFont is the font reset() restores.
	g.initFont = Font.getDefaultFont();
	return g;
    }

    /**
     * Creates a copy of this Graphics.
     *
     * @return the copy, or null if memory runs out
     */
    public Graphics copy() {
	Graphics g = null;
	// Only OutOfMemoryError is caught, turning it into a null return. Unlike create, this path
	// does not call setEnabled or setFont.
	try {
	    g = instantiate();
	    g.owner = owner;
	    g.id = copyGraphics(id, 1);
	    g.pictoColor = pictoColor;
	    g.initFont = initFont;
	} catch (OutOfMemoryError e) {
	    g = null;
	}
	return g;
    }

    /**
     * Discards a Graphics resource.
     */
    public void dispose() {
	int t = this.id;
	// id is cleared before the native call, so a second dispose does nothing.
	this.id = 0;
	if (t != 0) {
	    disposeGraphics(t);
	}
    }

    /**
     * Draws a rectangle filled with the owner's background color.
     *
     * @param x horizontal position of vertex
     * @param y Vertical position of the vertex
     * @param w horizontal width
     * @param h Vertical width
     */
    public void clearRect(int x, int y, int w, int h) {
	int bgcolor;
	// The owner's current bgcolor is read at call time. An ownerless Graphics uses the default
	// background.
	if (owner != null) {
	    bgcolor = owner.bgcolor;
	} else {
	    bgcolor = Frame.defaultBackground;
	}
	clearRect0(id, x, y, w, h, bgcolor);
    }

    /**
     * Draw a line.
     *
     * @param x1 point 1 X-coordinate
     * @param y1 Point 1 Y coordinate
     * @param x2 horizontal position of point 2
     * @param y2 Vertical position of point 2
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
	drawLine0(id, x1, y1, x2, y2);
    }

    /**
     * Drawing a rectangle.
     *
     * @param x horizontal position of vertex
     * @param y Vertical position of the vertex
     * @param w horizontal width
     * @param h Vertical width
     */
    public void drawRect(int x, int y, int w, int h) {
	drawRect0(id, x, y, w, h);
    }

    /**
     * Draw a string.
     *
     * @param s The string to draw.
     * @param x horizontal position of starting coordinate.
     * @param y Vertical position of starting coordinates.
     * @exception NullPointerException If s is null
     */
    public void drawString(String s, int x, int y) {
	// s.length() throws NullPointerException for a null s, as documented.
	drawString0(id, s, 0, s.length(), x, y, pictoColor);
    }

    void drawString(String s, int start, int length, int x, int y) {
	drawString0(id, s, start, length, x, y, pictoColor);
    }

    /**
     * Draw a string.
     *
     * @param str The string to draw.
     * @param x horizontal position of starting coordinate.
     * @param y Vertical position of starting coordinates.
     * @exception NullPointerException If str is null
     */
    public void drawString(XString str, int x, int y) {
	if (str == null) {
	    throw new NullPointerException();
	}
	String s = UiPrivateXString.loadXStringValue(str);
	// setCapsuled marks this Graphics once an XString is drawn. getPixel checks that mark.
	setCapsuled(this);
	drawString0(id, s, 0, s.length(), x, y, pictoColor);
    }

    /**
     * Draws part of a string.
     *
     * @param str Draws the specified part of the string.
     * @param x horizontal position of starting coordinate.
     * @param y Vertical position of starting coordinates.
     * @param start Start position.
     * @param length The number of characters to display.
     * @exception NullPointerException If str is null
     */
    public void drawString(XString str, int x, int y, int start, int length) {
	if (str == null) {
	    throw new NullPointerException();
	}
	setCapsuled(this);
	String s = UiPrivateXString.loadXStringValue(str);
	drawString0(id, s, start, length, x, y, pictoColor);
    }

    /**
     * Drawing a character array.
     *
     * @param chars character array
     * @param x horizontal position of starting coordinate
     * @param y vertical position of the start coordinate
     * @param start starting position from the beginning of the string array.
     * @param length The number of characters to draw.
     */
    public void drawChars(char[] chars, int x, int y, int start, int length) {
	drawChars0(id, chars, start, length, x, y, pictoColor);
    }

    /**
     * Inner filling a rectangle.
     *
     * @param x horizontal position of vertex
     * @param y Vertical position of the vertex
     * @param w horizontal width
     * @param h Vertical width
     */
    public void fillRect(int x, int y, int w, int h) {
	fillRect0(id, x, y, w, h);
    }

    /**
     * Draws a polygon that joins consecutive points.
     *
     * @param x x coordinates of consecutive points
     * @param y Y coordinates of consecutive points
     * @param num_pts number of points to be drawn
     */
    public void drawPolyline(int x[], int y[], int num_pts) {
	drawPolyline(x, y, 0, num_pts);
    }

    /**
     * Fill in a polygon.
     *
     * @param x x coordinates of vertices
     * @param y Y coordinates of vertices
     * @param num_pts number of points to be drawn
     */
    public void fillPolygon(int x[], int y[], int num_pts) {
	fillPolygon(x, y, 0, num_pts);
    }

    /**
     * Draws a polygon that joins consecutive points.
     *
     * @param x x coordinates of consecutive points
     * @param y Y coordinates of consecutive points
     * @param offset <code>Offset of array x</code> and <code>y.</code>
     * @param num_pts number of points to be drawn
     */
    public void drawPolyline(int x[], int y[], int offset, int num_pts) {
	drawPolyline0(id, x, y, offset, num_pts);
    }

    /**
     * Drawing a filled polygon.
     *
     * @param x x coordinates of vertices
     * @param y Y coordinates of vertices
     * @param offset offset of array <code>x</code> and <code>y</code>.
     * @param num_pts number of points to be drawn
     */
    public void fillPolygon(int x[], int y[], int offset, int num_pts) {
	fillPolygon0(id, x, y, offset, num_pts);
    }

    // Draws or fills a rounded rectangle.
    void roundRect(int x, int y, int width, int height, int arcWidth, boolean fill) {
	roundRect0(id, x, y, width, height, arcWidth, fill);
    }

    /**
     * Draw an image.
     *
     * @param img image to paint
     * @param x X coordinate to paint
     * @param y Y coordinate to paint
     */
    public void drawImage(Image img, int x, int y) {
	// The whole image is drawn. img must be non-null, since its size is read first.
	drawImage(img, x, y, 0, 0, img.getWidth(), img.getHeight());
    }

    /**
     * Draws part of an image.
     *
     * @param img The image to draw.
     * @param dx X coordinate to paint
     * @param dy Y coordinate to paint
     * @param sx X coordinate of the cut-out location.
     * @param sy Y-coordinate of the cut-out position.
     * @param width cutout width
     * @param height cutout height
     * @exception IllegalArgumentException If width or height is negative.
     */
    public void drawImage(Image img, int dx, int dy, int sx, int sy, int width, int height) {
	// The mark is set before the size checks, so a call that then throws still marks this
	// Graphics.
	if (UiPrivateXString.isCapsuledImage(img)) {
	    setCapsuled(this);
	}
	if (width < 0 || height < 0) {
	    throw new IllegalArgumentException("Width or height is negative");
	}
	// A negative source offset moves the cut-out start to 0 and shortens it: sx -5 with width 20
	// gives sx 0, width 15.
	if (sx < 0) {
	    width += sx;
	    sx = 0;
	}
	if (sy < 0) {
	    height += sy;
	    sy = 0;
	}
	int imgw = img.getWidth();
	// The width is capped at the image width, not at imgw - sx: width 100 on a 64-wide image gives
	// 64.
	if (width > imgw) {
	    width = imgw;
	}
	int imgh = img.getHeight();
	if (height > imgh) {
	    height = imgh;
	}
	drawImage0(id, img, dx, dy, sx, sy, width, height);
    }

    /**
     * Get a color appropriate for the color name.
     *
     * @param name color name
     * @return color number
     */
    public static int getColorOfName(int name) {
	return getColorOfName0(name);
    }

    /**
     * Gets the color number according to the RGB value specified.
     *
     * @param r Red component (0-255)
     * @param g Green component (0-255)
     * @param b Blue component (0-255)
     * @return color number
     */
    public static int getColorOfRGB(int r, int g, int b) {
	return getColorOfRGB0(r, g, b);
    }

    private native int getRGBOfColor(int color);
    static native boolean validColor(int color);
    static native int grayScale(int color);

    static private native int getColorOfName0(int name);
    static private native int getColorOfRGB0(int r, int g, int b);

    /**
     * Setting the Pen Color of a Graphics.
     *
     * @param col color number
     */
    public void setColor(int col) {
	setColor0(id, col);
    }

    /**
     * Sets the current font of the Graphics.
     *
     * @param font font
     * @exception NullPointerException If font is null
     */
    public void setFont(Font font) {
	setFont0(id, font.face, font.style, font.size);
    }

    /**
     * Locks the Graphics before painting.
     */
    public synchronized void lock() {
	// lock, unlock and reset all synchronize on this Graphics object.
	lock0(id);
    }

    /**
     * Releases the lock.
     *
     * @param repaintflag whether the screen is flushed
     */
    public synchronized void unlock(boolean repaintflag) {
	unlock0(id, repaintflag);
    }

    /**
     * Sets the origin, which is drawn by the drawXXX or fillXXX method.
     *
     * @param x horizontal origin
     * @param y vertical origin
     */
    public void setOrigin(int x, int y) {
	setOrigin0(id, x, y);
    }

    /**
     * Pictogram color replacement.
     *
     * @param mode Color replacement mode
     * @exception UIException <br>    1 Graphics already Disposed
     */
    public void setPictoColorEnabled(boolean mode) {
	// Once dispose has cleared id, this throws UIException with code 1 and pictoColor stays
	// unchanged.
	if (id == 0) {
	    throw new UIException(UIException.ILLEGAL_STATE, "Graphics already disposed");
	}
	pictoColor = mode;
    }

    /**
     * Set a clipping rectangle.
     *
     * @param x horizontal starting position
     * @param y vertical starting position
     * @param w horizontal width
     * @param h Vertical width
     */
    public void setClip(int x, int y, int w, int h) {
	// The public clip uses setClip1, while setClipInternal goes through setClip0.
	setClip1(id, x, y, w, h);
    }

    void setClipInternal(int x, int y, int w, int h) {
	setClip0(id, x, y, w, h);
    }

    /**
     * Clears the clipping rectangle.
     */
    public void clearClip() {
	clearClip0(id);
    }

    /**
     * Narrows the clipping range by the given rectangle.
     *
     * @param x horizontal starting position
     * @param y vertical starting position
     * @param w horizontal width
     * @param h Vertical width
     */
    public void clipRect(int x, int y, int w, int h) {
	clipRect0(id, x, y, w, h);
    }

    /**
     * Copy a screen image.
     *
     * @param x horizontal starting position
     * @param y vertical starting position
     * @param w horizontal width
     * @param h Vertical width
     * @param dx X coordinate of the destination
     * @param dy Y coordinate of the destination
     */
    public void copyArea(int x, int y, int w, int h, int dx, int dy) {
	copyArea0(id, x, y, w, h, dx, dy);
    }

    /**
     * Sets the reverse display for images drawn.
     *
     * @param mode The mode to set (Defined in Graphics.FLIP_**).
     */
    public void setFlipMode(int mode) {
	// This native is an instance method and takes no id, unlike most drawing natives here.
	setFlipMode0(mode);
    }

    private native void setFlipMode0(int mode);

    /**
     * Draw the image enlarged or reduced.
     *
     * @param img The image to draw.
     * @param x X coordinate of the position to draw (upper left corner).
     * @param y Y coordinate of the position to draw (upper left corner)
     * @param width horizontal width
     * @param height Vertical width
     * @param sx The X coordinate of the position to be cut out from img (upper left).
     * @param sy Y coordinate of the position cut out from img (top left)
     * @param swidth Horizontal width of img to be cut out
     * @param sheight The vertical width of img to be cut out.
     */

    public void drawScaledImage(Image img, int x, int y, int width, int height, int sx, int sy, int swidth, int sheight) {
	if (UiPrivateXString.isCapsuledImage(img)) {
	    setCapsuled(this);
	}
	// The Graphics is marked before scaling, just as in drawImage. No size checks are made on the
	// Java side.
	drawScaledImage0(img, x, y, width, height, sx, sy, swidth, sheight);
    }

    /**
     * Draw an arc.
     *
     * @param x X coordinate of starting position
     * @param y Y coordinate of starting position
     * @param width horizontal width of ellipse
     * @param height Vertical width of the ellipse
     * @param startangle arc display starting angle
     * @param arcangle arc display angle
     */
    public void drawArc(int x, int y, int width, int height, int startangle, int arcangle) {
	drawArc0(id, x, y, width, height, startangle, arcangle);
    }

    /**
     * Draw a filled arc.
     *
     * @param x X coordinate of starting position
     * @param y Y coordinate of starting position
     * @param width horizontal width of ellipse
     * @param height Vertical width of the ellipse
     * @param startangle arc display starting angle
     * @param arcangle arc display angle
     */
    public void fillArc(int x, int y, int width, int height, int startangle, int arcangle) {
	fillArc0(id, x, y, width, height, startangle, arcangle);
    }

    private static native void setCapsuled(Graphics g);

    /**
     * Get the color of the specified point.
     *
     * @param x The X coordinate of the point.
     * @param y Y coordinate of the point
     * @return int Returns the color number of the specified point.
     */
    public int getPixel(int x, int y) {
	// A Graphics marked by setCapsuled must not hand out pixel data, so terminateByForce is called
	// before any read.
	if (UiPrivateXString.isCapsuledGraphics(this)) {
	    UiPrivateXString.terminateByForce("完全カプセル化文字列が描画されたGraphicsより描画情報を取得しようとした為、強制終了します。");
	}
	return getPixel0(x, y);
    }

    private native int getPixel0(int x, int y);

    /**
     * Gets the RGB value of the specified point.
     *
     * @param x The X coordinate of the point.
     * @param y Y coordinate of the point
     * @return Returns the RGB value of the specified point.
     */
    public int getRGBPixel(int x, int y) {
	// This converts the color number from getPixel, so it inherits getPixel's capsule check.
	return getRGBOfColor(getPixel(x, y));
    }

    /**
     * Gets the pixel information for the Graphics rectangle.
     *
     * @param sx X coordinate of upper left coordinate of Graphics
     * @param sy The Y coordinate of the upper left coordinate of Graphics.
     * @param width The number of horizontal pixels (1 or more) of Graphics.
     * @param height The vertical width of Graphics (1 or more)
     * @param pixels The pixel array to store the pixel information. If null, a new array is created.
     * @param offset Insertion position of the pixel information in <code>pixels</code>.
     * @return Returns a pixel array.
     * @exception IllegalArgumentException <code>width</code> or <code>height</code> is zero or negative.
     * @exception ArrayIndexOutOfBoundsException <code>offset</code> is negative, or the data does not fit in <code>pixels</code>.
     */
    public int[] getPixels(int sx, int sy, int width, int height, int pixels[], int offset) {
	// The checks run before any allocation. With pixels null, a new array of offset + width*height
	// is made and its first offset entries stay 0: width 3, height 2, offset 4 gives length 10.
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException("Width or height is zero/negative");
	}
	if (offset < 0) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	if (pixels != null && offset + width * height > pixels.length) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	if (pixels == null) {
	    pixels = new int[offset + width * height];
	}
	for (int y = 0; y < height; y++) {
	    for (int x = 0; x < width; x++) {
		// Row-major order: area pixel (x, y) goes to offset + y*width + x. Every read goes through
		// getPixel and its check.
		pixels[offset + y * width + x] = getPixel(sx + x, sy + y);
	    }
	}
	return pixels;
    }

    /**
     * Gets the RGB pixel information for the Graphics rectangle.
     *
     * @param sx X coordinate of upper left coordinate of Graphics
     * @param sy The Y coordinate of the upper left coordinate of Graphics.
     * @param width The number of horizontal pixels (1 or more) of Graphics.
     * @param height The vertical width of Graphics (1 or more)
     * @param pixels The pixel array to store the pixel information. If null, a new array is created.
     * @param offset Insertion position of the pixel information in <code>pixels</code>.
     * @return Returns a pixel array.
     * @exception IllegalArgumentException <code>width</code> or <code>height</code> is zero or negative.
     * @exception ArrayIndexOutOfBoundsException <code>offset</code> is negative, or the data does not fit in <code>pixels</code>.
     */
    public int[] getRGBPixels(int sx, int sy, int width, int height, int pixels[], int offset) {
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException("Width or height is zero/negative");
	}
	if (offset < 0) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	if (pixels != null && offset + width * height > pixels.length) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	if (pixels == null) {
	    pixels = new int[offset + width * height];
	}
	for (int y = 0; y < height; y++) {
	    for (int x = 0; x < width; x++) {
		// Same layout as getPixels, but each entry holds an RGB value rather than a color number.
		pixels[offset + y * width + x] = getRGBPixel(sx + x, sy + y);
	    }
	}
	return pixels;
    }

    /**
     * Plot a point.
     *
     * @param x The X coordinate of the point.
     * @param y Y coordinate of the point
     */
    public void setPixel(int x, int y) {
	setPixel0(x, y);
    }

    private native void setPixel0(int x, int y);

    /**
     * Plot a point.
     *
     * @param x The X coordinate of the point.
     * @param y Y coordinate of the point
     * @param color specified color
     */
    public void setPixel(int x, int y, int color) {
	setPixelColor0(x, y, color);
    }

    private native void setPixelColor0(int x, int y, int color);

    /**
     * Plots a point based on the RGB values.
     *
     * @param x The X coordinate of the point.
     * @param y Y coordinate of the point
     * @param color RGB value
     */
    public void setRGBPixel(int x, int y, int color) {
	// The 0xRRGGBB value is split into bytes and bits above 23 are ignored: 0x12FF8040 gives r
	// 255, g 128, b 64.
	setPixelColor0(x, y, getColorOfRGB((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff));
    }

    /**
     * Draw a rectangle of pixel information.
     *
     * @param x X coordinate of upper left
     * @param y The Y coordinate of the upper left.
     * @param width The horizontal width (more than 1) of the rectangle to be drawn
     * @param height The vertical width (at least 1) of the rectangle to be drawn.
     * @param pixels Pixel array to draw
     * @param offset Position in pixels at which pixel information is acquired.
     * @exception NullPointerException When <code>pixels</code> is Null.
     * @exception IllegalArgumentException <code>width</code> or <code>height</code> is zero or negative.
     * @exception ArrayIndexOutOfBoundsException <code>offset</code> is negative, or the data exceeds <code>pixels</code>.
     */
    public void setPixels(int x, int y, int width, int height, int pixels[], int offset) {
	// The null check comes first, so null pixels throws NullPointerException even when the sizes
	// are also invalid.
	if (pixels == null) {
	    throw new NullPointerException();
	}
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException("Width or height is zero/negative");
	}
	// offset + width*height is the exclusive end of the data: width 4, height 3, offset 2 needs
	// length at least 14.
	if (offset < 0 || offset + width * height > pixels.length) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	for (int dy = 0; dy < height; dy++) {
	    for (int dx = 0; dx < width; dx++) {
		// Each entry is a color number, read row-major as in getPixels.
		setPixel(x + dx, y + dy, pixels[offset + width * dy + dx]);
	    }
	}
    }

    /**
     * Draws a rectangle of RGB pixel information.
     *
     * @param x X coordinate of upper left
     * @param y The Y coordinate of the upper left.
     * @param width The horizontal width (more than 1) of the rectangle to be drawn
     * @param height The vertical width (at least 1) of the rectangle to be drawn.
     * @param pixels Pixel array to draw
     * @param offset Position in pixels at which pixel information is acquired.
     * @exception NullPointerException When <code>pixels</code> is Null.
     * @exception IllegalArgumentException <code>width</code> or <code>height</code> is zero or negative.
     * @exception ArrayIndexOutOfBoundsException <code>offset</code> is negative, or the data exceeds <code>pixels</code>.
     */
    public void setRGBPixels(int x, int y, int width, int height, int pixels[], int offset) {
	if (pixels == null) {
	    throw new NullPointerException();
	}
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException("Width or height is zero/negative");
	}
	if (offset < 0 || offset + width * height > pixels.length) {
	    throw new ArrayIndexOutOfBoundsException();
	}
	for (int dy = 0; dy < height; dy++) {
	    for (int dx = 0; dx < width; dx++) {
		// Each entry is an RGB value, converted per pixel through getColorOfRGB.
		setRGBPixel(x + dx, y + dy, pixels[offset + width * dy + dx]);
	    }
	}
    }

    //
    // package local methods
    //

    synchronized void reset() {
	// This restores black, origin 0,0, the initial font, a 1-dot normal line and pictoColor off.
	// The clip and enabled state are left alone.
	setColor0(id, black);
	setOrigin0(id, 0, 0);
	setFont0(id, initFont.face, initFont.style, initFont.size);
	setLineStyle0(id, 1, LINE_STYLE_NORMAL);
        pictoColor = false;
    }

    void setLineStyle(int width, int style) {
	setLineStyle0(id, width, style);
    }

    boolean disposed() {
	return id == 0;
    }

    void setEnabled(boolean enabled) {
	setEnabled(id, enabled);
    }

    boolean isSubGraphics() {
	return isSubGraphics(id);
    }

    private static native int createGraphics(int bgcolor);
    private static native int copyGraphics(int id, int withImage);
    private static native boolean isSubGraphics(int id);
    private static native void setEnabled(int id, boolean v);
    private static native void disposeGraphics(int id);
    private static native void setOrigin0(int id, int x, int y);
    private static native void setClip0(int id, int x, int y, int w, int h);
    private static native void setClip1(int id, int x, int y, int w, int h);
    private static native void clipRect0(int id, int x, int y, int w, int h);
    private static native void clearClip0(int id);
    private static native void copyArea0(int id, int x, int y, int w, int h, int dx, int dy);

    private static native void setFont0(int id, int face, int style, int size);
    private static native void setColor0(int id, int color);
    private static native void setLineStyle0(int id, int width, int style);
    private static native void drawImage0(int id, Image img, int dx, int dy, int sx, int sy, int width, int height);

    private static native void drawLine0(int id, int x1, int y1, int x2, int y2);
    private static native void drawRect0(int id, int x, int y, int w, int h);
    private static native void fillRect0(int id, int x, int y, int w, int h);
    private static native void clearRect0(int id, int x, int y, int w, int h, int color);
    private static native void drawPolyline0(int id, int x[], int y[], int offset, int num_pts);
    private static native void fillPolygon0(int id, int x[], int y[], int offset, int num_pts);
    private static native void roundRect0(int id, int x, int y, int w, int h, int arcWidth, boolean fill);
    private static native void drawString0(int id, String s, int start, int len, int x, int y, boolean pictoColor);
    private static native void drawChars0(int id, char[] s, int start, int len, int x, int y, boolean pictoColor);
    private static native void lock0(int id);
    private static native void unlock0(int id, boolean flush);

    private static native Graphics instantiate();
    private native void drawScaledImage0(Image img, int x, int y, int width, int height, int sx, int sy, int swidth, int sheight);
    private static native void drawArc0(int id, int x, int y, int width, int height, int startangle, int arcangle);
    private static native void fillArc0(int id, int x, int y, int width, int height, int startangle, int arcangle);
}
