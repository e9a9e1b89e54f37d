/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.MediaImageImpl, the phone's image decoder
 * and animation player. Not part of the program.
 */
package host.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

import host.Events;

/**
 * Media images decoded with javax.imageio (GIF, JPEG, PNG). The first frame joins the image
 * surfaces under an image id ({@link ImageImpl#add}), so the image natives and drawImage see it;
 * an animated GIF's frames are played on the Graphics given to start, one after another with
 * their delays. Playing posts media events (type 8, a = 1 &lt;&lt; 16 | VISUAL_PLAYING 1,
 * VISUAL_STOPPED 2 or VISUAL_COMPLETE 3, b = media id).
 */
public class MediaImageImpl {

    private static final int VISUAL = 1 << 16;
    private static final int PLAYING = 1;
    private static final int STOPPED = 2;
    private static final int COMPLETE = 3;

    private static final Map<Integer, Media> media = new HashMap<Integer, Media>();
    private static final Timer clock = new Timer("host-media-image", true);

    /** A decoded image: its frames, their delays, and where and how far it plays. */
    private static class Media {
        final List<BufferedImage> frames = new ArrayList<BufferedImage>();
        final List<Integer> delays = new ArrayList<Integer>();
        int frame;
        boolean playing;
        boolean paused;
        Graphics.Pen pen;
        int x;
        int y;
        int background;
        TimerTask next;
    }

    static void init() {
    }

    static void initializeFinalizer(Object self) {
    }

    /** Decodes the data; an unknown or broken format is UIException 4. */
    static int createImage(byte[] data) {
        Media m = new Media();
        try {
            decode(data, m);
        } catch (IOException e) {
            m.frames.clear();
        }
        if (m.frames.isEmpty()) {
            throw ImageImpl.uiException(4, "Unsupported image format");
        }
        int id = ImageImpl.add(m.frames.get(0));
        synchronized (MediaImageImpl.class) {
            media.put(Integer.valueOf(id), m);
        }
        return id;
    }

    private static void decode(byte[] data, Media m) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        if (!readers.hasNext()) {
            return;
        }
        ImageReader r = readers.next();
        try {
            r.setInput(in);
            boolean gif = "gif".equalsIgnoreCase(r.getFormatName());
            BufferedImage canvas = null;
            for (int i = 0; i < r.getNumImages(true); i++) {
                BufferedImage f = r.read(i);
                if (!gif) {
                    m.frames.add(f);
                    m.delays.add(Integer.valueOf(0));
                    continue;
                }
                Node image = r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node desc = child(image, "ImageDescriptor");
                Node control = child(image, "GraphicControlExtension");
                int left = attr(desc, "imageLeftPosition");
                int top = attr(desc, "imageTopPosition");
                if (canvas == null) {
                    canvas = screen(r.getStreamMetadata(), left + f.getWidth(),
                            top + f.getHeight());
                }
                String disposal = control == null ? "none"
                        : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
                BufferedImage before = copy(canvas);
                Graphics2D g = canvas.createGraphics();
                g.drawImage(f, left, top, null);
                m.frames.add(copy(canvas));
                m.delays.add(Integer.valueOf(control == null ? 0 : attr(control, "delayTime") * 10));
                if (disposal.equals("restoreToBackgroundColor")) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(left, top, f.getWidth(), f.getHeight());
                } else if (disposal.equals("restoreToPrevious")) {
                    canvas = before;
                }
                g.dispose();
            }
        } finally {
            r.dispose();
        }
    }

    /** An empty canvas of the GIF's logical screen size. */
    private static BufferedImage screen(IIOMetadata stream, int w, int h) {
        if (stream != null) {
            Node d = child(stream.getAsTree("javax_imageio_gif_stream_1.0"),
                    "LogicalScreenDescriptor");
            if (d != null) {
                w = Math.max(w, attr(d, "logicalScreenWidth"));
                h = Math.max(h, attr(d, "logicalScreenHeight"));
            }
        }
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    private static Node child(Node n, String name) {
        for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static int attr(Node n, String name) {
        return Integer.parseInt(n.getAttributes().getNamedItem(name).getNodeValue());
    }

    private static BufferedImage copy(BufferedImage b) {
        BufferedImage c = new BufferedImage(b.getWidth(), b.getHeight(), b.getType());
        c.setData(b.getRaster());
        return c;
    }

    /** The n-th frame of a media image (the last for n past the end), or null. */
    public static synchronized BufferedImage frame(int mediaID, int n) {
        Media m = media.get(Integer.valueOf(mediaID));
        return m == null ? null : m.frames.get(Math.max(0, Math.min(n, m.frames.size() - 1)));
    }

    private static Media get(int mediaID) {
        Media m = media.get(Integer.valueOf(mediaID));
        if (m == null) {
            throw new IllegalArgumentException("No media image " + mediaID);
        }
        return m;
    }

    /** Shows the first frame at (x, y) on the Graphics, as it is clipped now, and plays on. */
    static synchronized void start(int gID, int mediaID, int x, int y, int option) {
        Media m = get(mediaID);
        halt(m);
        m.pen = Graphics.pen(gID).copy();
        m.x = x;
        m.y = y;
        m.background = option;
        m.frame = 0;
        m.playing = true;
        m.paused = false;
        draw(m, m.pen, x, y);
        Events.post(8, VISUAL | PLAYING, mediaID);
        schedule(m, mediaID);
    }

    /** After the current frame's delay the next is shown; after the last, the play ends. */
    private static void schedule(final Media m, final int mediaID) {
        m.next = new TimerTask() {
            public void run() {
                synchronized (MediaImageImpl.class) {
                    if (m.next != this) {
                        return;
                    }
                    if (m.frame + 1 < m.frames.size()) {
                        m.frame++;
                        draw(m, m.pen, m.x, m.y);
                        schedule(m, mediaID);
                    } else {
                        m.next = null;
                        m.playing = false;
                        Events.post(8, VISUAL | COMPLETE, mediaID);
                    }
                }
            }
        };
        clock.schedule(m.next, m.delays.get(m.frame).intValue());
    }

    private static void halt(Media m) {
        if (m.next != null) {
            m.next.cancel();
            m.next = null;
        }
    }

    private static void draw(Media m, Graphics.Pen p, int x, int y) {
        if (!p.enabled) {
            return;
        }
        BufferedImage f = m.frames.get(m.frame);
        Graphics2D g = p.begin();
        if (f.getColorModel().hasAlpha()) {
            g.setColor(new java.awt.Color(m.background & 0xffffff));
            g.fillRect(x, y, f.getWidth(), f.getHeight());
        }
        g.drawImage(f, x, y, null);
        g.dispose();
    }

    /** Paints the frame shown now at (x, y) on the Graphics. */
    static synchronized void update(int gID, int mediaID, int x, int y, int option) {
        Media m = get(mediaID);
        m.background = option;
        draw(m, Graphics.pen(gID), x, y);
    }

    /** A paused image still plays. */
    static synchronized boolean isPlaying(int mediaID) {
        return get(mediaID).playing;
    }

    static synchronized boolean isPause(int mediaID) {
        return get(mediaID).paused;
    }

    static synchronized void stop(int mediaID) {
        Media m = get(mediaID);
        if (m.playing) {
            halt(m);
            m.playing = false;
            m.paused = false;
            Events.post(8, VISUAL | STOPPED, mediaID);
        }
    }

    static synchronized void pause(int mediaID) {
        Media m = get(mediaID);
        if (m.playing && !m.paused) {
            halt(m);
            m.paused = true;
        }
    }

    static synchronized void restart(int mediaID) {
        Media m = get(mediaID);
        if (m.paused) {
            m.paused = false;
            draw(m, m.pen, m.x, m.y);
            schedule(m, mediaID);
        }
    }

    static void disposeImage(int mediaID) {
        synchronized (Graphics.images) {
            synchronized (MediaImageImpl.class) {
                Media m = media.remove(Integer.valueOf(mediaID));
                if (m != null) {
                    halt(m);
                }
            }
            Graphics.images.remove(Integer.valueOf(mediaID));
        }
    }
}
