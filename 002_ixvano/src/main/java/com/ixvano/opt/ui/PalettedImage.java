package com.ixvano.opt.ui;

import com.ixvano.ui.Image;

/**
 * An image whose pixels are indices into a {@link Palette}; changing the palette recolours it.
 */
public abstract class PalettedImage extends Image {
    /**
     * For subclasses only; images are made by {@link #createPalettedImage}.
     */
    protected PalettedImage() {
    }

    /**
     * Creates a paletted image from encoded image data.
     * @param data the image data
     * @return the image
     * @throws NullPointerException if data is null
     */
    public static PalettedImage createPalettedImage(byte[] data) {
        // Null is rejected here before the data reaches the implementation.
        if (data == null) {
            throw new NullPointerException();
        }
        // Creating the image, and any decoding, is left to PalettedImageImpl.
        return PalettedImageImpl.createPalettedImage(data);
    }

    /**
     * Binds a palette to this image; later entry changes in it reach the image.
     * @param palette the palette
     */
    public abstract void setPalette(Palette palette);

    /**
     * Returns the palette bound to this image.
     * @return the palette
     */
    public abstract Palette getPalette();
}
