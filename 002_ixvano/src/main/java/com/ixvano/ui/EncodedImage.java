/*
 * Fetches the image bytes from native code on first need and caches them. Offers their size, a new
 * stream over the cached array on each call, and a MediaImage from MediaManager.getImage that is
 * also built once and reused.
 */
package com.ixvano.ui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EncodedImage {

    private byte jpegData[] = null;
    private MediaImage jpegImage = null;

    private EncodedImage() {
    }

    public int size() {
        return getJpegData().length;
    }

    public InputStream getInputStream() {
        byte data[] = getJpegData();
        return new ByteArrayInputStream(data, 0, data.length);
    }

    public MediaImage getImage() {
        if (jpegImage == null) {
            jpegImage = MediaManager.getImage(getInputStream());
        }
        return jpegImage;
    }

    private byte[] getJpegData() {
        if (jpegData == null) {
            jpegData = getImageData();
        }
        return jpegData;
    }

    private native byte[] getImageData();
}
