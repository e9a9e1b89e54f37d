package com.ixvano.opt.ui;

import com.ixvano.ui.Image;

/**
 * A rectangle of an image placed on the screen, drawn as part of a {@link SpriteSet} by
 * {@link Graphics2#drawSpriteSet}.
 */
public class Sprite {
    Image image;
    boolean visible;
    int dx;
    int dy;
    int sx;
    int sy;
    int width;
    int height;
    int flipMode;
    int renderMode;

    /**
     * Creates a visible sprite showing the whole image at (0, 0).
     * @param image the image
     * @throws NullPointerException if image is null
     */
    public Sprite(Image image) {
        // setImage rejects a null image before any other field is set.
        setImage(image);
        visible = true;
        flipMode = Graphics2.FLIP_NONE;
        // By default the sprite replaces the screen pixels, with full source ratio and zero
        // destination ratio.
        setRenderMode(Graphics2.OP_REPL, 255, 0);
    }

    /**
     * Creates a visible sprite showing part of an image at (0, 0).
     * @param image the image
     * @param sx the left of the part in the image
     * @param sy the top of the part in the image
     * @param width the width of the part
     * @param height the height of the part
     * @throws NullPointerException if image is null
     * @throws IllegalArgumentException if width or height is negative
     */
    public Sprite(Image image, int sx, int sy, int width, int height) {
        setImage(image, sx, sy, width, height);
        visible = true;
        flipMode = Graphics2.FLIP_NONE;
        setRenderMode(Graphics2.OP_REPL, 255, 0);
    }

    /**
     * Shows the whole of another image.
     * @param image the image
     * @throws NullPointerException if image is null
     */
    public void setImage(Image image) {
        if (image == null) {
            throw new NullPointerException();
        }
        // The part shown is the whole image, taking its size at this moment.
        setImage(image, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Shows part of another image.
     * @param image the image
     * @param sx the left of the part in the image
     * @param sy the top of the part in the image
     * @param width the width of the part
     * @param height the height of the part
     * @throws NullPointerException if image is null
     * @throws IllegalArgumentException if width or height is negative
     */
    public void setImage(Image image, int sx, int sy, int width, int height) {
        if (image == null) {
            throw new NullPointerException();
        }
        // Only the size is checked. sx and sy are kept as given, even if they lie outside the
        // image.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Width or height is negative");
        }
        this.image = image;
        this.sx = sx;
        this.sy = sy;
        this.width = width;
        this.height = height;
    }

    /**
     * Moves the sprite.
     * @param x the left on the screen
     * @param y the top on the screen
     */
    public void setLocation(int x, int y) {
        dx = x;
        dy = y;
    }

    /**
     * Shows or hides the sprite; hidden sprites are skipped when the set is drawn.
     * @param visible true to draw the sprite
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Tells whether the sprite is drawn.
     * @return true if it is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets how the image is flipped.
     * @param flipMode one of Graphics2.FLIP_NONE, FLIP_HORIZONTAL, FLIP_VERTICAL, FLIP_ROTATE
     * @throws IllegalArgumentException if flipMode is not one of them
     */
    public void setFlipMode(int flipMode) {
        // This range test holds only while the flip constants stay contiguous from FLIP_NONE to
        // FLIP_ROTATE.
        if (flipMode < Graphics2.FLIP_NONE || flipMode > Graphics2.FLIP_ROTATE) {
            throw new IllegalArgumentException("Invalid flip mode");
        }
        this.flipMode = flipMode;
    }

    /**
     * Sets how the sprite is combined with the screen, checked and packed as
     * {@link Graphics2#setRenderMode} does.
     * @param op one of Graphics2.OP_REPL, OP_ADD, OP_SUB
     * @param srcRatio the source ratio, 0 to 255
     * @param dstRatio the destination ratio, 0 to 255
     * @throws IllegalArgumentException if a value is out of range
     */
    public void setRenderMode(int op, int srcRatio, int dstRatio) {
        // As with flip modes, this relies on the operation constants being contiguous from OP_REPL
        // to OP_SUB.
        if (op < Graphics2.OP_REPL || op > Graphics2.OP_SUB) {
            throw new IllegalArgumentException("Invalid operation");
        }
        if ((srcRatio < 0 || srcRatio > 255) || (dstRatio < 0 || dstRatio > 255)) {
            throw new IllegalArgumentException("Src/dstRatio is out of range");
        }
        // Packing puts srcRatio in bits 24 to 31, dstRatio in bits 16 to 23 and op in bits 8 to
        // 15. With srcRatio 255 and dstRatio 0 this gives 0xFF000000 | op << 8, which is a
        // negative int.
        renderMode = op << 8 | srcRatio << 24 | dstRatio << 16;
    }

    /**
     * Returns the width of the part of the image shown.
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of the part of the image shown.
     * @return the height
     */
    public int getHeight() {
        return height;
    }
}
