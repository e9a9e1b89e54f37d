/*
 * Image backed by a native image handle kept in imageID, where 0 means disposed. Images are
 * created natively with the frame's default background, can be filled from an int pixel array, and
 * hand out copies of one cached native Graphics. For images tied to a MediaImageImpl, dispose only
 * marks them disposed and does not free the native side here.
 */
package com.ixvano.ui;

class ImageImpl extends Image {
    /**
     * Native Graphics created on the first getGraphics call and kept as the source for later
     * copies.
     */
    Graphics gimage = null;
    MediaImageImpl mediaImage;
    private Object finalizer;

    protected ImageImpl() {
        installFinalizer();
    }

    ImageImpl(int id, MediaImageImpl media) {
        installFinalizer();
        imageID = id;
        mediaImage = media;
    }

    public void dispose() {
        if (imageID != 0) {
            // メディアイメージ由来の画像はネイティブ側で解放しない
            if (mediaImage == null) dispose0(imageID);
            // The id is cleared even when no native release happens, so disposed() and getGraphics
            // treat media-backed images as disposed too.
            imageID = 0;
        }
    }

    boolean disposed() {
        return imageID == 0;
    }

    public int getHeight() {
        return getHeight0(imageID);
    }

    public int getWidth() {
        return getWidth0(imageID);
    }

    public Graphics getGraphics()
            throws com.ixvano.lang.UnsupportedOperationException {
        // Every call checks for disposal (UIException status 1) first. The first call creates and
        // caches a native Graphics.
        if (imageID == 0) throw new UIException(UIException.ILLEGAL_STATE,
                                                "Image already disposed");
        if (gimage == null) {
            gimage = getGraphics0(imageID);
            gimage.setFont(Font.getDefaultFont());
        }
        // Each caller gets its own copy reset to the default font, so a font set on one returned
        // Graphics is not seen by the Graphics returned by the next call.
        Graphics g = copyGraphics0(gimage.id);
        g.setFont(Font.getDefaultFont());
        return g;
    }

    public static Image createImage(int width, int height) {
        int id = createImage0(width, height, com.ixvano.ui.Frame.defaultBackground);
        return new ImageImpl(id, null);
    }

    public static Image createImage(int width, int height, int[] data,
                                    int offset) {
        int id = createImage0(width, height, com.ixvano.ui.Frame.defaultBackground);
        ImageImpl img = new ImageImpl(id, null);
        Graphics g = img.getGraphics();
        // Fills the whole width-by-height area of the new image from data, beginning at offset.
        g.setRGBPixels(0, 0, width, height, data, offset);
        return img;
    }

    private static native Graphics copyGraphics0(int graphicsID);

    private static native int createImage0(int width, int height,
                                           int defaultBackground);

    private static native Graphics getGraphics0(int imageID);

    private static native int getWidth0(int imageID);

    private static native int getHeight0(int imageID);

    private static native void dispose0(int imageID);

    private native void installFinalizer();
}
