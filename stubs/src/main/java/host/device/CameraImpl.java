/*
 * Host stand-in (stubs/): the phone's camera behind com.ixvano.device.CameraImpl, and the store of
 * the pictures it took that the camera: connection serves. Not part of the program.
 */
package host.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import host.Host;

/**
 * A shot "takes" the image file named by the setting camera.picture (an absolute path, a path in
 * the host's data folder, or a resource of the host jar); an empty setting means the user
 * cancelled. A continuous shot takes camera.continuousShots pictures. Each picture gets a name,
 * which camera:NAME opens; a new shot of the same camera API replaces its earlier pictures.
 */
public class CameraImpl {

    private static final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    private static int count;

    static int getDevices() {
        return Host.getInt("camera.devices", 0);
    }

    static String[] takePicture0(int shot) throws Exception {
        String[] names = take("device/", "camera.picture", shot == 1
                ? Host.getInt("camera.continuousShots", 1) : 1);
        if (names == null) {
            throw (Exception) Class.forName("com.ixvano.system.InterruptedOperationException")
                    .newInstance();
        }
        return names;
    }

    /** A frame image is usable while it has an image handle. */
    static boolean isUse(Object frame) {
        return frame != null && ((Integer) Host.field(frame, "imageID")) != 0;
    }

    static boolean isFrame(Object frame) {
        return frame != null;
    }

    static int getImageLength0(String name) {
        byte[] b = picture(name);
        return b == null ? 0 : b.length;
    }

    static byte[] getImageData(String name) {
        byte[] b = picture(name);
        return b == null ? null : b.clone();
    }

    /**
     * Takes n copies of the file that the setting key names, under names starting with prefix,
     * dropping the earlier ones with that prefix; null when the setting is empty.
     */
    public static String[] take(String prefix, String key, int n) throws IOException {
        String file = Host.get(key, "").trim();
        if (file.length() == 0) {
            return null;
        }
        byte[] data = read(file);
        String ext = file.lastIndexOf('.') > file.lastIndexOf('/') ? file.substring(file.lastIndexOf('.')) : "";
        String[] names = new String[n];
        synchronized (pictures) {
            for (Iterator<String> i = pictures.keySet().iterator(); i.hasNext();) {
                if (i.next().startsWith(prefix)) {
                    i.remove();
                }
            }
            for (int i = 0; i < n; i++) {
                names[i] = prefix + "picture" + (++count) + ext;
                pictures.put(names[i], data);
            }
        }
        return names;
    }

    /** The bytes of a picture taken, or null. */
    public static byte[] picture(String name) {
        synchronized (pictures) {
            return pictures.get(name);
        }
    }

    /** The camera: connection to a picture taken. */
    public static InputConnection connection(String name) throws IOException {
        final byte[] data = picture(name);
        if (data == null) {
            throw new ConnectionNotFoundException("No picture " + name);
        }
        return new InputConnection() {
            public InputStream openInputStream() {
                return new ByteArrayInputStream(data);
            }

            public DataInputStream openDataInputStream() {
                return new DataInputStream(openInputStream());
            }

            public void close() {
            }
        };
    }

    private static byte[] read(String file) throws IOException {
        File f = new File(file);
        if (!f.isAbsolute()) {
            f = new File(System.getProperty("host.dir", "target/host"), file);
        }
        InputStream in = f.isFile() ? new FileInputStream(f)
                : CameraImpl.class.getResourceAsStream("/" + file);
        if (in == null) {
            throw new FileNotFoundException(file);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
