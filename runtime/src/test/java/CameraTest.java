/*
 * Checks the two camera APIs against pictures the host supplies. Each test writes known bytes to a
 * host file, points the camera.picture setting at it, and expects those bytes back from the
 * camera. The first API keeps one shared camera object, takes continuous shots and picks a picture
 * size. The second API hands a camera out only once and turns failed takes into exceptions. The
 * chosen picture size is read from the report the camera prints, which the test captures by
 * swapping System.out.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;

import javax.microedition.io.Connector;

import org.junit.Test;

import com.ixvano.device.Camera;
import com.ixvano.system.InterruptedOperationException;
import com.ixvano.ui.UIException;

import host.Host;

/** J47: both camera APIs take the settings' picture and hand back its bytes. */
public class CameraTest {

    /**
     * Writes the text as UTF-8 to the host file and makes that file the camera's picture; every
     * later read must return exactly the bytes returned here.
     */
    private static byte[] picture(String name, String text) throws Exception {
        File f = Host.file(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        Host.set("camera.picture", f.getPath());
        return text.getBytes("UTF-8");
    }

    /**
     * Copies the stream one byte at a time until read returns -1, so the whole image is drained
     * however the stream delivers it.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0;) {
            b.write(c);
        }
        return b.toByteArray();
    }

    @Test
    public void takesContinuousPicturesAndDisposesThem() throws Exception {
        byte[] data = picture("shot.jpg", "picture bytes");
        Camera c = Camera.getCamera(0);
        assertSame(c, Camera.getCamera(0));
        c.setAttribute(Camera.DEV_CONTINUOUS_SHOT, Camera.ATTR_CONTINUOUS_SHOT_ON);
        c.takePicture();
        // With continuous shooting on, one takePicture yields as many images as the host's
        // camera.continuousShots setting, or 0 when it is unset; the indexes 2 and 1 below assume
        // at least three.
        assertEquals(Host.getInt("camera.continuousShots", 0), c.getNumberOfImages());
        assertEquals(data.length, c.getImageLength(2));
        assertArrayEquals(data, read(c.getInputStream(1)));
        // getImage reads the picture through the camera: connection, by the name the host gave
        String name = (String) ((java.util.Vector) Host.field(c, "imageFiles")).elementAt(0);
        assertArrayEquals(data, read(Connector.openDataInputStream("camera:" + name)));
        // Disposing empties the image list; once camera.picture is empty, a take fails with
        // InterruptedOperationException and adds no image.
        c.disposeImages();
        assertEquals(0, c.getNumberOfImages());
        Host.set("camera.picture", "");
        try {
            c.takePicture();
            fail();
        } catch (InterruptedOperationException e) {
            assertEquals(0, c.getNumberOfImages());
        }
    }

    @Test
    public void choosesTheSmallestSizeThatHoldsTheRequest() throws Exception {
        picture("size.jpg", "x");
        Camera c = Camera.getCamera(0);
        // Each request maps to a printed width: 100x100 fits the 120 size, 130 wide needs 144,
        // 200x120 needs 288, and 400x400, larger than any size seen here, still gets 288.
        int[][] asked = {{100, 100}, {130, 100}, {200, 120}, {400, 400}};
        String[] chosen = {"120", "144", "288", "288"};
        for (int i = 0; i < asked.length; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream old = System.out;
            // The camera reports its settings on System.out, so each take's output is captured;
            // the finally puts the old stream back even when the take throws.
            System.setOut(new PrintStream(out, true));
            try {
                c.setImageSize(asked[i][0], asked[i][1]);
                c.takePicture();
            } finally {
                System.setOut(old);
            }
            assertTrue(out.toString(), out.toString().contains("Picture Width         : " + chosen[i]));
        }
        try {
            // A zero width is refused with IllegalArgumentException, and attribute 99 then reads
            // -1.
            c.setImageSize(0, 10);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(-1, c.getAttribute(99));
        }
    }

    @Test
    public void secondApiTakesPicturesAndMoviesOncePerId() throws Exception {
        byte[] data = picture("opt.jpg", "second picture");
        // Camera 0 is handed out only once: a second getCamera fails with UIException status 3,
        // the busy status.
        com.ixvano.opt.ui.Camera c = com.ixvano.opt.ui.Camera.getCamera(0);
        try {
            com.ixvano.opt.ui.Camera.getCamera(0);
            fail();
        } catch (UIException e) {
            assertEquals(3, e.getStatus());
        }
        c.takePicture();
        assertEquals(1, c.getNumberOfImages());
        assertArrayEquals(data, read(c.getInputStream(0)));
        try {
            // 128 is refused for DEV_SOUND, and the attribute keeps its value of 100.
            c.setAttribute(com.ixvano.opt.ui.Camera.DEV_SOUND, 128);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(100, c.getAttribute(com.ixvano.opt.ui.Camera.DEV_SOUND));
        }
        // With no movie configured, takeMovie throws InterruptedIOException and the image count
        // drops from 1 to 0, so the picture taken above is gone as well.
        Host.set("camera.movie", "");
        try {
            c.takeMovie();
            fail();
        } catch (InterruptedIOException e) {
            assertEquals(0, c.getNumberOfImages());
        }
    }
}
