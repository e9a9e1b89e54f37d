/*
 * Host stand-in (stubs/): the phone's camera behind com.ixvano.opt.ui.CameraImpl. Not part of
 * the program.
 */
package host.opt.ui;

import java.io.InterruptedIOException;

import host.Host;

/**
 * The same camera as host.device.CameraImpl's, seen through the second camera API; it also takes
 * a movie, the file the setting camera.movie names (empty: the user cancelled).
 */
public class CameraImpl {

    static int getDevices() {
        return Host.getInt("camera.devices", 0);
    }

    static String[] takePicture0(int shot) throws Exception {
        String[] names = host.device.CameraImpl.take("opt/", "camera.picture", shot == 1
                ? Host.getInt("camera.continuousShots", 1) : 1);
        if (names == null) {
            throw new InterruptedIOException("Cancelled");
        }
        return names;
    }

    static String takeMovie0() throws Exception {
        String[] names = host.device.CameraImpl.take("opt/", "camera.movie", 1);
        if (names == null) {
            throw new InterruptedIOException("Cancelled");
        }
        return names[0];
    }

    static int getImageLength0(String url) {
        byte[] b = host.device.CameraImpl.picture(url);
        return b == null ? 0 : b.length;
    }

    static byte[] getImageData(String url) {
        byte[] b = host.device.CameraImpl.picture(url);
        return b == null ? null : b.clone();
    }

    static int getMaxImageLength0() {
        return Host.getInt("camera.maxImageLength", 0);
    }
}
