/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.ImageImpl, the phone's off-screen images.
 * Not part of the program.
 */
package host.ui;

import java.awt.image.BufferedImage;

import host.Host;

/**
 * An image id names pixels in {@link Graphics#images}; ids start at 1 and 0 is a disposed image.
 * Media images (decoded data) take their ids here too, through {@link #add}, since the program
 * hands them to the same natives.
 */
public class ImageImpl {

    private static int nextId = 1;

    /** Gives the pixels a new image id. */
    public static int add(BufferedImage pixels) {
        synchronized (Graphics.images) {
            int id = nextId++;
            Graphics.images.put(Integer.valueOf(id), pixels);
            return id;
        }
    }

    /** The pixels of an image id; UIException 1 for a disposed (or unknown) image. */
    public static BufferedImage pixels(int id) {
        BufferedImage b;
        synchronized (Graphics.images) {
            b = Graphics.images.get(Integer.valueOf(id));
        }
        if (b == null) {
            throw uiException(1, "Image already disposed");
        }
        return b;
    }

    /** The pixels of a program Image object, by its imageID. */
    public static BufferedImage pixels(Object image) {
        return pixels(((Integer) Host.field(image, "imageID")).intValue());
    }

    /** A com.ixvano.ui.UIException, to throw from a stand-in. */
    public static RuntimeException uiException(int status, String message) {
        try {
            return (RuntimeException) Host.type("com.ixvano.ui.UIException")
                    .getConstructor(int.class, String.class).newInstance(status, message);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A program Graphics object (the class Graphics.instantiate gives) for a Graphics id. */
    static Object graphics(int id) throws Exception {
        Object g = Graphics.instantiate();
        Host.setField(g, "id", Integer.valueOf(id));
        Host.setField(g, "initFont", Host.type("com.ixvano.ui.Font").getMethod("getDefaultFont")
                .invoke(null));
        return g;
    }

    static int createImage0(int width, int height, int defaultBackground) {
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics.fill(b, 0, 0, width, height, defaultBackground & 0xffffff);
        return add(b);
    }

    static Object getGraphics0(int imageID) throws Exception {
        return graphics(Graphics.open(pixels(imageID)));
    }

    static Object copyGraphics0(int graphicsID) throws Exception {
        return graphics(Graphics.copyGraphics(graphicsID, 1));
    }

    static int getWidth0(int imageID) {
        return pixels(imageID).getWidth();
    }

    static int getHeight0(int imageID) {
        return pixels(imageID).getHeight();
    }

    static void dispose0(int imageID) {
        synchronized (Graphics.images) {
            Graphics.images.remove(Integer.valueOf(imageID));
        }
    }

    static void installFinalizer(Object image) {
    }
}
