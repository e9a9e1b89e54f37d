/*
 * Launches one resident application of launch type 3 for the class, then gives each test a fresh
 * host directory. Each test also gets the AccessUserInfo and LaunchApp permissions, an accepting
 * registration prompt and an active application. Images are built as PNG bytes with ImageIO and
 * wrapped as MediaImage objects that must be put in use before storing. They are read back through
 * the store's input stream. The tests also cover the host prompts for sounds and for choosing an
 * application, plus the exceptions thrown when media is not in use, a permission is missing, a
 * prompt is cancelled or the application is inactive.
 */
package com.ixvano.system;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixvano.ui.MApplication;
import com.ixvano.ui.MediaImage;
import com.ixvano.ui.MediaManager;
import com.ixvano.ui.MediaSound;
import com.ixvano.ui.UIException;

import host.Host;

/** J43 image store, J44 sound store and J46 application store, for a resident application. */
public class StoreTest {

    /** The application the stores are used by (launch type 3, so it can be deactivated). */
    public static class App extends MApplication {
        public void start() {
        }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void launch() throws Throwable {
        java.lang.reflect.Method main =
                Class.forName("com.ixvano.ui.Launcher").getMethod("main", String[].class);
        main.setAccessible(true);
        // Passing -t 3 picks the resident launch type; the cast to Object makes the array main's
        // one argument.
        main.invoke(null, (Object) new String[] {"-t", "3", App.class.getName()});
    }

    @Before
    public void setUp() {
        // These are reapplied before each test because the tests below change the permissions, the
        // registration answer and Host.active.
        System.setProperty("host.dir", dir.getRoot().getPath());
        Host.set("permissions", "AccessUserInfo,LaunchApp");
        Host.set("registration", "ok");
        Host.active = true;
    }

    /**
     * Produces an all-black PNG of the given size, so stored bytes can be compared with the input.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int c; (c = in.read()) >= 0;) {
            out.write(c);
        }
        return out.toByteArray();
    }

    @Test
    public void imagesAddedAreChosenAndReadBack() throws Exception {
        byte[] data = png(3, 2);
        MediaImage image = MediaManager.getImage(data);
        image.use();
        int id = ImageStore.addEntry(image);
        ImageStore e = ImageStore.getEntry(id);
        assertEquals(id, e.getId());
        // An image built from a byte array is stored unchanged, so the stored bytes equal the PNG
        // that went in.
        assertArrayEquals(data, read(e.getInputStream()));
        e.getImage().use();
        assertEquals(3, e.getImage().getWidth());

        Host.set("imagestore.select", String.valueOf(id));
        assertArrayEquals(data, read(ImageStore.selectEntry().getInputStream()));
        Host.set("imagestore.select", "");
        assertNull(ImageStore.selectEntry());

        // an image read from a stream is stored as its picture, in JPEG
        image = MediaManager.getImage(new ByteArrayInputStream(png(5, 4)));
        image.use();
        // The image from a stream is stored through the two-argument addEntry with false; the
        // check below looks at the stored bytes, not at the original PNG.
        e = ImageStore.getEntry(ImageStore.addEntry(image, false));
        byte[] jpeg = read(e.getInputStream());
        // Joins the first two bytes, each masked to 0..255, into one number; a JPEG starts with FF
        // D8, so this reads 0xffd8.
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        e.getImage().use();
        assertEquals(4, e.getImage().getHeight());
    }

    @Test
    public void imageStoreRefusals() throws Exception {
        MediaImage image = MediaManager.getImage(png(1, 1));
        try {
            ImageStore.addEntry(image); // not in use
            fail();
        } catch (UIException expected) {
        }
        image.use();
        // With no permissions, the store throws SecurityException; AccessUserInfo alone then gets
        // past that check to the cancelled prompt.
        Host.set("permissions", "");
        try {
            ImageStore.addEntry(image);
            fail();
        } catch (SecurityException expected) {
        }
        Host.set("permissions", "AccessUserInfo");
        Host.set("registration", "cancel");
        try {
            ImageStore.addEntry(image);
            fail();
        } catch (InterruptedOperationException expected) {
        }
        // While the application is inactive, even a null image gets IllegalStateException rather
        // than a null error.
        Host.active = false;
        try {
            ImageStore.addEntry(null);
            fail();
        } catch (com.ixvano.lang.IllegalStateException expected) {
        }
        Host.active = true;
        try {
            // The folder is new and this test stored nothing, so id 1 does not exist.
            ImageStore.getEntry(1);
            fail();
        } catch (StoreException e) {
            assertEquals(StoreException.NOT_FOUND, e.getStatus());
        }
    }

    @Test
    public void soundsAreSavedThroughTheDialog() throws Exception {
        // The sound is not in use yet, so the first add is refused with a UIException.
        MediaSound sound = MediaManager.getSound(new byte[] {1, 2, 3});
        try {
            SoundStore.addEntry(sound);
            fail();
        } catch (UIException expected) {
        }
        sound.use();
        // A saved sound returns id 0 here, and the host writes one line with its byte count to
        // sounds.txt.
        assertEquals(0, SoundStore.addEntry(sound));
        assertEquals("3 bytes\n", new String(Files.readAllBytes(
                new File(dir.getRoot(), "sounds.txt").toPath()), "UTF-8"));
        Host.set("registration", "cancel");
        try {
            SoundStore.addEntry(sound);
            fail();
        } catch (InterruptedOperationException expected) {
        }
        try {
            // With an active application, null gives NullPointerException, unlike the image store.
            SoundStore.addEntry(null);
            fail();
        } catch (NullPointerException expected) {
        }
        Host.active = false;
        try {
            SoundStore.addEntry(sound);
            fail();
        } catch (com.ixvano.lang.IllegalStateException expected) {
        } finally {
            // This is restored in finally so that later tests run active even if this one fails.
            Host.active = true;
        }
    }

    @Test
    public void applicationsAreChosen() throws Exception {
        // The host offers applications 5 and 7; choosing 9, which is not offered, gives null.
        Host.set("appstore.apps", "5,7");
        Host.set("appstore.select", "7");
        ApplicationStore first = ApplicationStore.selectEntry();
        assertEquals(7, first.getId());
        Host.set("appstore.select", "5");
        assertEquals(5, ApplicationStore.selectEntry().getId());
        Host.set("appstore.select", "9");
        assertNull(ApplicationStore.selectEntry());
        assertEquals(7, first.getId()); // each choice keeps its own id
        Host.set("appstore.select", "cancel");
        try {
            ApplicationStore.selectEntry();
            fail();
        } catch (InterruptedOperationException expected) {
        }
        // Without LaunchApp, choosing an application is refused with SecurityException.
        Host.set("permissions", "AccessUserInfo");
        try {
            ApplicationStore.selectEntry();
            fail();
        } catch (SecurityException expected) {
        }
    }
}
