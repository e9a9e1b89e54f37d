/*
 * Host stand-in (stubs/): the phone's image store, kept as files in the host's data folder, and
 * its chooser and registration screen. Not part of the program.
 */
package host.system;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import host.Host;

/**
 * Entry N is the file images/N.img in the data folder, the image file as it was registered: the
 * data a media image was made from, or, for one read from elsewhere, its picture as a JPEG. The
 * image to register is the one isUse last found usable (the program checks it just before). The
 * chooser picks the entry the setting imagestore.select names (empty or missing: none; cancel:
 * interrupted); the setting registration answers the registration screen. The store needs
 * "AccessUserInfo" in the settings' permissions.
 */
public class ImageStore {

    private static Object image;

    static boolean init() {
        return true;
    }

    static int getMAppState() {
        return Host.active ? 0 : 1;
    }

    static boolean isAccessUserInfo() {
        return MessageAgent.granted("AccessUserInfo");
    }

    /** Whether the media image is in use (its picture is there); it is the one to register. */
    static synchronized boolean isUse(Object mediaImage) {
        image = usable(mediaImage) ? mediaImage : null;
        return image != null;
    }

    static synchronized int addEntry0() throws Exception {
        if (image == null) {
            throw new IllegalStateException("No usable image to register");
        }
        PhoneBook.confirm();
        byte[] data = (byte[]) Host.field(image, "data");
        if (data == null) {
            BufferedImage pixels = host.ui.Graphics.images.get(Host.field(image, "mediaID"));
            BufferedImage rgb = new BufferedImage(pixels.getWidth(), pixels.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(pixels, 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpeg", out);
            data = out.toByteArray();
        }
        int id = 1;
        while (file(id).exists()) {
            id++;
        }
        Files.write(file(id).toPath(), data);
        return id;
    }

    static int selectEntry0() throws Exception {
        String id = PhoneBook.choice("imagestore.select");
        return id == null || !id.matches("\\d+") || !file(Integer.parseInt(id)).isFile() ? 0
                : Integer.parseInt(id);
    }

    static byte[] getImageData(int id) throws Exception {
        File f = file(id);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Whether a media object is in use and not disposed (MediaDataImpl.ready()). */
    static boolean usable(Object media) {
        try {
            return media != null && (Boolean) Host.field(media, "used")
                    && !(Boolean) Host.field(media, "disposed");
        } catch (IllegalArgumentException e) {
            return false; // not one of the phone's media objects
        }
    }

    private static File file(int id) {
        return Host.file("images/" + id + ".img");
    }
}
