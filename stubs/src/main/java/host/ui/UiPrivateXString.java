/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.UiPrivateXString, which hold the values of
 * encapsulated strings and the marks of the pixels that show one. Not part of the program.
 */
package host.ui;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import host.Host;

/**
 * An XString keeps its value, as given, in its own private field xString. Graphics.setCapsuled
 * marks the pixels (screen or image) that a Graphics draws on; a Graphics or image on marked
 * pixels is capsuled. The security log is the file security.log in the data folder.
 */
public class UiPrivateXString {

    private static final Set<BufferedImage> marked = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<BufferedImage, Boolean>()));

    public static String loadXStringValue0(Object str) {
        return (String) Host.field(str, "xString");
    }

    public static void saveXStringValue0(Object str, String val) {
        Host.setField(str, "xString", val);
    }

    public static Object instantiate() throws Exception {
        Constructor<?> c = Host.type("com.ixvano.lang.XString").getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Marks the pixels the Graphics draws on; Graphics.setCapsuled comes here. */
    public static void mark(Object graphics) {
        marked.add(Graphics.target((Integer) Host.field(graphics, "id")));
    }

    public static int isCapsuledGraphics0(Object graphics) {
        return marked.contains(Graphics.target((Integer) Host.field(graphics, "id"))) ? 1 : 0;
    }

    public static int isCapsuledImage0(Object image) {
        BufferedImage pixels;
        synchronized (Graphics.images) {
            pixels = Graphics.images.get(Host.field(image, "imageID"));
        }
        return pixels != null && marked.contains(pixels) ? 1 : 0;
    }

    /** Ends the application, as the phone does on a security fault. */
    public static void terminateByForce0() {
        System.err.println("host: application terminated by force");
        System.exit(1);
    }

    public static void writeSecurityLog0(byte[] message) {
        try {
            OutputStream out = new FileOutputStream(Host.file("security.log"), true);
            try {
                if (message != null) {
                    out.write(message);
                }
                out.write('\n');
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
