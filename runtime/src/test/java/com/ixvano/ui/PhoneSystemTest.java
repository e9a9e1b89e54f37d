/*
 * Exercises PhoneSystem: setting and reading device attributes, playing the phone's info sound,
 * and setting sound and image themes under the host's permissions setting, along with refusals of
 * unknown devices, sounds, themes and unpermitted calls. MediaApp is booted once for the class.
 * The first test grants the theme permissions, captures the printed confirmations, and restores
 * both standard output and the permissions in finally.
 */
package com.ixvano.ui;

import static com.ixvano.ui.MediaApp.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.system.StoreException;

import host.Host;

/** J22: device states, the phone's own sounds and the theme settings. */
public class PhoneSystemTest {

    @BeforeClass
    public static void boot() throws Throwable {
        MediaApp.boot();
    }

    @Test
    public void setsDevicesPlaysTheInfoSoundAndSetsASoundTheme() throws Exception {
        PhoneSystem.setAttribute(PhoneSystem.DEV_BACKLIGHT, PhoneSystem.ATTR_BACKLIGHT_OFF);
        PhoneSystem.setAttribute(PhoneSystem.DEV_VIBRATOR, PhoneSystem.ATTR_VIBRATOR_ON);
        PhoneSystem.setAttribute(PhoneSystem.DEV_FOLDING, PhoneSystem.ATTR_FOLDING_CLOSE);
        assertEquals(PhoneSystem.ATTR_BACKLIGHT_OFF, PhoneSystem.getAttribute(PhoneSystem.DEV_BACKLIGHT));
        assertEquals(PhoneSystem.ATTR_VIBRATOR_ON, PhoneSystem.getAttribute(PhoneSystem.DEV_VIBRATOR));
        // The fold was set to close but is expected to read back as open.
        assertEquals(PhoneSystem.ATTR_FOLDING_OPEN, PhoneSystem.getAttribute(PhoneSystem.DEV_FOLDING));

        PhoneSystem.playSound(PhoneSystem.SOUND_INFO);
        // Reads AudioPresenter's private static presenters table to reach the sound that playSound
        // started. It takes the first value, so exactly one presenter is expected.
        Field f = AudioPresenter.class.getDeclaredField("presenters");
        f.setAccessible(true);
        final MediaSound s = (MediaSound) ((AudioPresenter) ((Hashtable<?, ?>) f.get(null)).values()
                .iterator().next()).getMediaResource();
        assertTrue(s.isPlaying());
        // Waits for the sound to finish before moving on.
        Keypad.until("the end of the sound", () -> !s.isPlaying());

        Host.set("permissions", "SetPhoneTheme,AccessUserInfo");
        // Copies square.png to images/3.img under the host directory, so image id 3 can be found.
        // Id 4 has no file, and setting it is expected to fail with StoreException.
        Files.write(Host.file("images/3.img").toPath(), Files.readAllBytes(
                new File(getClass().getResource("/media/square.png").toURI()).toPath()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The confirmations are printed to System.out, so it is swapped for a capturing stream.
        // The true flag makes each println flush.
        System.setOut(new PrintStream(printed, true));
        try {
            PhoneSystem.setSoundTheme(PhoneSystem.THEME_CALL_IN, 7);
            PhoneSystem.setImageTheme(PhoneSystem.THEME_STANDBY, 3);
            refused(StoreException.class, 0, () -> PhoneSystem.setImageTheme(PhoneSystem.THEME_STANDBY, 4));
        } finally {
            System.setOut(out);
            // Clears the permissions again, so later tests run without them.
            Host.set("permissions", "");
        }
        assertEquals("Sound id[7] is set as the melody of voice called\n"
                + "Image id[3] is set as the image of stand-by", printed.toString().trim());
    }

    @Test
    public void refusesUnknownDevicesSoundsScreensAndUnpermittedThemes() throws Exception {
        // The keypad is reported unavailable, and reading its attribute is refused.
        assertFalse(PhoneSystem.isAvailable(PhoneSystem.DEV_KEYPAD));
        refused(IllegalArgumentException.class, 0, () -> PhoneSystem.getAttribute(PhoneSystem.DEV_KEYPAD));
        refused(IllegalArgumentException.class, 0, () -> PhoneSystem.playSound(5));
        refused(IllegalArgumentException.class, 0, () -> PhoneSystem.setSoundTheme(PhoneSystem.THEME_STANDBY, 1));
        refused(IllegalArgumentException.class, 0, () -> PhoneSystem.setImageTheme(9, 1));
        // Valid theme arguments still throw SecurityException, because no theme permission is
        // granted inside this test.
        refused(SecurityException.class, 0, () -> PhoneSystem.setSoundTheme(PhoneSystem.THEME_MESSAGE_RECEIVE, 1));
        refused(SecurityException.class, 0, () -> PhoneSystem.setImageTheme(PhoneSystem.THEME_STANDBY, 1));
    }
}
