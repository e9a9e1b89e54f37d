/*
 * Host stand-in (stubs/): the camera's picture light behind com.ixvano.opt.device.PictureLight.
 * Not part of the program.
 */
package host.opt.device;

import host.Host;

/**
 * Present while the setting picturelight.present is true. It shows the colours listed in
 * picturelight.colors (hexadecimal colour values; none listed: any colour). A flash of time class
 * 1, 2 or 3 (short, middle, long) lasts the first, second or third of picturelight.flashMillis.
 */
public class PictureLight {

    private static boolean on;
    private static long flashUntil;

    static void chkColor0(int c) {
        String colors = Host.get("picturelight.colors", "").trim();
        if (colors.length() == 0) {
            return;
        }
        for (String each : colors.split(",")) {
            if ((int) Long.parseLong(each.trim(), 16) == c) {
                return;
            }
        }
        throw new IllegalArgumentException("Colour not supported: " + Integer.toHexString(c));
    }

    static synchronized void setColor0(int c) {
        chkColor0(c);
        on = true;
    }

    static synchronized void setFlash0(int time) {
        String[] millis = Host.get("picturelight.flashMillis", "0,0,0").split(",");
        flashUntil = System.currentTimeMillis() + Long.parseLong(millis[time - 1].trim());
    }

    static synchronized boolean isFlashBusy0() {
        return System.currentTimeMillis() < flashUntil;
    }

    static synchronized boolean isLightOn0() {
        return on;
    }

    static boolean chkDevice0(boolean flash) {
        return Boolean.parseBoolean(Host.get("picturelight.present", "false").trim());
    }

    static synchronized void setLight0(boolean lightOn) {
        on = lightOn;
    }
}
