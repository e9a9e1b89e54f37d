package com.ixvano.opt.ui;

import com.ixvano.ui.Image;

/**
 * An image drawn with one colour left out as transparent.
 */
public abstract class TransparentImage extends Image {
    /**
     * For subclasses only; images are made by {@link #createTransparentImage}.
     */
    protected TransparentImage() {
    }

    /**
     * Creates a transparent image over an ordinary image.
     * @param image the source image
     * @return the image, or null if it could not be made
     * @throws NullPointerException if image is null
     */
    public static TransparentImage createTransparentImage(Image image) {
        // Null is rejected here before reaching the implementation.
        if (image == null) {
            throw new NullPointerException();
        }
        // This may return null when the image cannot be made, so callers must check the result.
        return TransparentImageImpl.createTransparentImage(image);
    }

    /**
     * Sets the transparent colour.
     * @param color the colour, 0xRRGGBB
     */
    public abstract void setTransparentColor(int color);

    /**
     * Turns transparency on or off.
     * @param enabled true to leave the transparent colour out
     */
    public abstract void setTransparentEnabled(boolean enabled);
}
