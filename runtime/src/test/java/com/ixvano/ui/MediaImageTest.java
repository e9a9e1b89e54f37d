/*
 * Tests that media images load from a class-path resource, the scratchpad, a local HTTP server and
 * a byte array, and that a VisualPresenter shows them and reports media events to the running
 * MediaApp. The class boots MediaApp once, and each test reads the current application as its
 * media listener. An image has to be put in use before its size or Image can be read. show()
 * places one presenter alone on a fresh Panel made current, so that screen pixels can be read
 * relative to the presenter's x and y. The refusal checks pass refused an exception class and a
 * status.
 */
package com.ixvano.ui;

import static com.ixvano.ui.MediaApp.refused;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import host.Events;

/** J19: media images from resources, the scratchpad, HTTP and bytes, shown on a VisualPresenter. */
public class MediaImageTest {

    private final MediaApp app = (MediaApp) IApplication.getCurrentApp();

    @BeforeClass
    public static void boot() throws Throwable {
        MediaApp.boot();
    }

    /**
     * Calls use() and returns the same image so it can be chained, because width and Image reads
     * are refused before use (see checksUseStatesAndPresenterData).
     */
    private static MediaImage used(MediaImage m) throws Exception {
        m.use();
        return m;
    }

    /**
     * Returns the presenter so callers can find where it was laid out on screen.
     */
    private VisualPresenter show(MediaImage m) {
        VisualPresenter v = new VisualPresenter();
        v.setImage(m);
        // The app is the listener, so the events the presenter raises show up in the strings
        // passed to app.heard.
        v.setMediaListener(app);
        Panel p = new Panel();
        p.add(v);
        Display.setCurrent(p);
        return v;
    }

    @Test
    public void playsAnAnimationOnAVisualPresenter() throws Exception {
        MediaImage ball = used(MediaManager.getImage("resource:///media/ball.gif"));
        assertEquals(24, ball.getWidth());
        VisualPresenter v = show(ball);
        v.play();
        // One full play is expected to report playing and then complete.
        app.heard("visual " + VisualPresenter.VISUAL_PLAYING, "visual " + VisualPresenter.VISUAL_COMPLETE);
        // the last of the three frames: a blue ball on the right
        assertEquals(0x0000ff, host.ui.Graphics.screen().getRGB(v.x + 18, v.y + 12) & 0xffffff);
        // Three pixels in from the left on the same row must be white, so only the final frame is
        // left on screen.
        assertEquals(0xffffff, host.ui.Graphics.screen().getRGB(v.x + 3, v.y + 12) & 0xffffff);
    }

    @Test
    public void drawsAMediaImageOnACanvas() throws Exception {
        // Final so the anonymous Canvas can capture it.
        final MediaImage square = used(MediaManager.getImage("resource:///media/square.png"));
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.drawImage(square.getImage(), 10, 20);
            }
        });
        // a black square in the middle of a yellow one
        Keypad.until("the image", () -> host.ui.Graphics.screen().getRGB(18, 28) == 0xff000000);
        // (11,21) is one pixel inside the image's top-left corner, which is in the yellow border.
        assertEquals(0xffff00, host.ui.Graphics.screen().getRGB(11, 21) & 0xffffff);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // BufferedImage type 1 is TYPE_INT_RGB; each call produces a new 5x3 PNG, so the width and
        // height checks below expect 5 and 3.
        ImageIO.write(new java.awt.image.BufferedImage(5, 3, 1), "png", out);
        return out.toByteArray();
    }

    @Test
    public void readsImagesFromBytesTheScratchpadAndHttp() throws Exception {
        assertEquals(3, used(MediaManager.getImage(png())).getImage().getHeight());
        OutputConnection c = (OutputConnection) Connector.open("scratchpad:///0", Connector.WRITE);
        OutputStream out = c.openOutputStream();
        out.write(png());
        // Both the stream and the connection are closed before the read, so the written bytes are
        // complete when getImage opens the URL.
        out.close();
        c.close();
        assertEquals(5, used(MediaManager.getImage("scratchpad:///0")).getWidth());
        final byte[] b = png();
        // Port 0 lets the system pick a free port, and the URL below reads it back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", x -> {
            // The exact content length is sent before the body, and close() ends the exchange so
            // the client sees a complete response.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        // The server is stopped in finally, so its thread does not outlive a failed assertion.
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/a.png";
            assertEquals(5, used(MediaManager.getImage(url)).getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void checksUseStatesAndPresenterData() throws Exception {
        // Not yet in use, so the next line expects getImage to be refused with status 1.
        final MediaImage m = MediaManager.getImage("resource:///media/square.png");
        refused(UIException.class, 1, () -> m.getImage());
        // Two bytes are not an image: getImage accepts them, and use() is refused with status 4.
        refused(UIException.class, 4, () -> MediaManager.getImage(new byte[] {1, 2}).use());
        m.use();
        Image image = m.getImage();
        m.unuse();
        // Once the image is out of use, the Image taken earlier is expected to report imageID 0.
        assertEquals(0, image.imageID);
        refused(UIException.class, 1, () -> m.getWidth());
        m.dispose();
        // After dispose, even use() is refused.
        refused(UIException.class, 1, () -> m.use());
        final VisualPresenter v = new VisualPresenter();
        // A presenter with no data refuses play.
        refused(UIException.class, 1, () -> v.play());
        // An image that has not been put in use is refused by setImage.
        refused(UIException.class, 1, () -> v.setImage(MediaManager.getImage(png())));
        // A sound given to a visual presenter is refused with status 4.
        refused(UIException.class, 4, () -> v.setData(used2(MediaManager.getSound(new byte[1]))));
    }

    /**
     * Same as used but for sounds. It is typed as MediaData so the result can go to setData.
     */
    private static MediaData used2(MediaSound s) throws Exception {
        s.use();
        return s;
    }

    @Test
    public void routesVisualEventsOnlyToAPresenterOnTheCurrentPanel() throws Exception {
        MediaImage m = used(MediaManager.getImage(png()));
        // The third argument of each posted event is this implementation id.
        int id = ((MediaImageImpl) m).mediaID;
        show(m);
        Events.post(Display.MEDIA_EVENT, VisualPresenter.VISUAL_STOPPED, id);
        // The first post carries only VISUAL_STOPPED. This one carries 1 at bit 16 and 64 in the
        // low bits, and the listener is expected to hear "visual 64".
        Events.post(Display.MEDIA_EVENT, 1 << 16 | 64, id);
        app.heard("visual 64");
        // Once another Panel is current, the presenter is no longer on the current panel, so the
        // next event is expected not to reach the listener.
        Display.setCurrent(new Panel());
        Events.post(Display.MEDIA_EVENT, 1 << 16 | 65, id);
        // Gives any delivery 200 ms to happen before checking that nothing more was recorded.
        Thread.sleep(200);
        assertEquals(0, app.heard.size());
    }
}
