/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.Graphics. Each Graphics id is a pen on a
 * pixel surface (the screen, or an image's pixels), drawn with java.awt. Not part of the program.
 */
package host.ui;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import host.Host;

public class Graphics {

    /** The 16 named colours, in the order of Graphics.BLACK ... Graphics.SILVER. */
    private static final int[] NAMED = {0x000000, 0x0000ff, 0x00ff00, 0x00ffff, 0xff0000,
        0xff00ff, 0xffff00, 0xffffff, 0x808080, 0x000080, 0x008000, 0x008080, 0x800000,
        0x800080, 0x808000, 0xc0c0c0};

    /** Image pixels by image id; the image stand-ins put them here. */
    public static final Map<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();

    private static final Map<Integer, Pen> pens = new HashMap<Integer, Pen>();
    private static int nextId = 1;
    private static BufferedImage screen;

    /** What a Graphics id draws on, and how. */
    static class Pen implements Cloneable {
        BufferedImage target;
        int ox;
        int oy;
        Rectangle clip;
        int color;
        int lineWidth = 1;
        int fontSize = 3;
        boolean enabled;
        boolean sub;
        int flip;
        int renderMode = Blit.PLAIN;
        int coordinateMode;

        Graphics2D begin() {
            Graphics2D g = target.createGraphics();
            if (clip != null) {
                g.clip(clip);
            }
            g.translate(ox, oy);
            g.setColor(new java.awt.Color(color));
            g.setStroke(new BasicStroke(lineWidth));
            return g;
        }

        Pen copy() {
            try {
                Pen p = (Pen) clone();
                p.clip = clip == null ? null : new Rectangle(clip);
                return p;
            } catch (CloneNotSupportedException e) {
                throw new Error(e);
            }
        }
    }

    /** The screen's pixels. */
    public static synchronized BufferedImage screen() {
        if (screen == null) {
            screen = new BufferedImage(Display.getWidth(), Display.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            fill(screen, 0, 0, screen.getWidth(), screen.getHeight(), 0xffffff);
        }
        return screen;
    }

    public static void fill(BufferedImage target, int x, int y, int w, int h, int rgb) {
        Graphics2D g = target.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(x, y, w, h);
        g.dispose();
    }

    /** A new Graphics id drawing on the target; the image stand-ins use it. */
    public static synchronized int open(BufferedImage target) {
        Pen p = new Pen();
        p.target = target;
        p.enabled = true;
        int id = nextId++;
        pens.put(Integer.valueOf(id), p);
        return id;
    }

    static synchronized Pen pen(int id) {
        Pen p = pens.get(Integer.valueOf(id));
        if (p == null) {
            throw new IllegalArgumentException("No graphics " + id);
        }
        return p;
    }

    /** The pixels a Graphics id draws on. */
    public static BufferedImage target(int id) {
        return pen(id).target;
    }

    /** Marks the pixels the Graphics draws on as showing an encapsulated string. */
    static void setCapsuled(Object g) {
        UiPrivateXString.mark(g);
    }

    private static void draw(int id, Shape s) {
        Pen p = pen(id);
        if (!p.enabled) {
            return;
        }
        Graphics2D g = p.begin();
        s.draw(g, p);
        g.dispose();
    }

    private interface Shape {
        void draw(Graphics2D g, Pen p);
    }

    /** A Graphics object as applications get it, so that they may cast it to the 3-D one. */
    static Object instantiate() throws Exception {
        Constructor<?> c = Host.type("com.ixvano.opt.ui.j3d.Micro3DGraphics")
                .getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static int createGraphics(int bgcolor) {
        return open(screen());
    }

    static synchronized int copyGraphics(int id, int withImage) {
        Pen p = pen(id).copy();
        p.sub = true;
        int n = nextId++;
        pens.put(Integer.valueOf(n), p);
        return n;
    }

    static boolean isSubGraphics(int id) {
        return pen(id).sub;
    }

    static void setEnabled(int id, boolean v) {
        pen(id).enabled = v;
    }

    static synchronized void disposeGraphics(int id) {
        pens.remove(Integer.valueOf(id));
    }

    static void setOrigin0(int id, int x, int y) {
        Pen p = pen(id);
        p.ox = x;
        p.oy = y;
    }

    /** The clip in the surface's coordinates (the program's own, e.g. Component.setupClipping). */
    static void setClip0(int id, int x, int y, int w, int h) {
        pen(id).clip = new Rectangle(x, y, w, h);
    }

    /** The public clip, in the coordinates of the origin at the time it is set. */
    static void setClip1(int id, int x, int y, int w, int h) {
        Pen p = pen(id);
        setClip0(id, p.ox + x, p.oy + y, w, h);
    }

    static void clipRect0(int id, int x, int y, int w, int h) {
        Pen p = pen(id);
        Rectangle r = new Rectangle(p.ox + x, p.oy + y, w, h);
        p.clip = p.clip == null ? r : p.clip.intersection(r);
    }

    static void clearClip0(int id) {
        pen(id).clip = null;
    }

    static void copyArea0(int id, final int x, final int y, final int w, final int h,
            final int dx, final int dy) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.copyArea(x, y, w, h, dx - x, dy - y);
            }
        });
    }

    static void setFont0(int id, int face, int style, int size) {
        pen(id).fontSize = size;
    }

    static void setColor0(int id, int color) {
        pen(id).color = color & 0xffffff;
    }

    static void setLineStyle0(int id, int width, int style) {
        pen(id).lineWidth = Math.max(1, width);
    }

    static void setFlipMode0(Object g, int mode) {
        pen(id(g)).flip = mode;
    }

    /** Draws the image (sx, sy, width, height) at (dx, dy), flipped and mixed as the pen is. */
    static void drawImage0(int id, Object img, int dx, int dy, int sx, int sy, int width,
            int height) {
        final BufferedImage src = images.get((Integer) Host.field(img, "imageID"));
        if (src == null) {
            return;
        }
        Pen p = pen(id);
        drawImage(id, src, dx, dy, width, height, sx, sy, p.flip, p.renderMode);
    }

    /** Draws part of an image at (dx, dy) in a flip mode and a render mode (Graphics2's). */
    public static void drawImage(int id, final BufferedImage src, final int dx, final int dy,
            final int width, final int height, final int sx, final int sy, final int flip,
            final int mode) {
        final boolean turn = flip == 4 || flip == 5;
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                Blit.draw(g, src, dx, dy, turn ? height : width, turn ? width : height, sx, sy,
                        width, height, flip, mode);
            }
        });
    }

    static void drawScaledImage0(Object g, Object img, final int x, final int y, final int w,
            final int h, final int sx, final int sy, final int sw, final int sh) {
        final BufferedImage src = images.get((Integer) Host.field(img, "imageID"));
        if (src == null) {
            return;
        }
        draw(id(g), new Shape() {
            public void draw(Graphics2D g, Pen p) {
                Blit.draw(g, src, x, y, w, h, sx, sy, sw, sh, p.flip, p.renderMode);
            }
        });
    }

    /** Sets Graphics2's render mode (see {@link Blit}) of a Graphics id. */
    public static void setRenderMode(int id, int mode) {
        pen(id).renderMode = mode;
    }

    /** Sets Graphics2's coordinate mode of a Graphics id (recorded). */
    public static void setCoordinateMode(int id, int mode) {
        pen(id).coordinateMode = mode;
    }

    static void drawLine0(int id, final int x1, final int y1, final int x2, final int y2) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.drawLine(x1, y1, x2, y2);
            }
        });
    }

    static void drawRect0(int id, final int x, final int y, final int w, final int h) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.drawRect(x, y, w, h);
            }
        });
    }

    static void fillRect0(int id, final int x, final int y, final int w, final int h) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.fillRect(x, y, w, h);
            }
        });
    }

    static void clearRect0(int id, final int x, final int y, final int w, final int h,
            final int color) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.setColor(new java.awt.Color(color & 0xffffff));
                g.fillRect(x, y, w, h);
            }
        });
    }

    static void drawPolyline0(int id, final int[] x, final int[] y, final int offset,
            final int n) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.drawPolyline(slice(x, offset, n), slice(y, offset, n), n);
            }
        });
    }

    static void fillPolygon0(int id, final int[] x, final int[] y, final int offset,
            final int n) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.fillPolygon(slice(x, offset, n), slice(y, offset, n), n);
            }
        });
    }

    private static int[] slice(int[] a, int offset, int n) {
        int[] r = new int[n];
        System.arraycopy(a, offset, r, 0, n);
        return r;
    }

    static void roundRect0(int id, final int x, final int y, final int w, final int h,
            final int arc, final boolean fill) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                if (fill) {
                    g.fillRoundRect(x, y, w, h, arc, arc);
                } else {
                    g.drawRoundRect(x, y, w, h, arc, arc);
                }
            }
        });
    }

    static void drawArc0(int id, final int x, final int y, final int w, final int h,
            final int start, final int arc) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.drawArc(x, y, w, h, start, arc);
            }
        });
    }

    static void fillArc0(int id, final int x, final int y, final int w, final int h,
            final int start, final int arc) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.fillArc(x, y, w, h, start, arc);
            }
        });
    }

    /** Draws s[start, start+len) at (x, y), y being the baseline, in the pen's colour. */
    static void drawString0(int id, final String s, final int start, final int len, final int x,
            final int y, boolean pictoColor) {
        draw(id, new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.setFont(awtFont(g, p.fontSize));
                g.drawString(s.substring(start, start + len), x, y);
            }
        });
    }

    static void drawChars0(int id, char[] s, int start, int len, int x, int y,
            boolean pictoColor) {
        drawString0(id, new String(s, start, len), 0, len, x, y, pictoColor);
    }

    /** A plain java.awt font as high (ascent + descent) as the font model's for the size. */
    private static java.awt.Font awtFont(Graphics2D g, int size) {
        int h = Font.getAscent(null, 0, 0, size) + Font.getDescent(null, 0, 0, size);
        java.awt.Font f = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, h);
        java.awt.FontMetrics m = g.getFontMetrics(f);
        return f.deriveFont((float) h * h / (m.getAscent() + m.getDescent()));
    }

    static void lock0(int id) {
    }

    static void unlock0(int id, boolean flush) {
    }

    /** The id of a program Graphics object. */
    public static int id(Object g) {
        return ((Integer) Host.field(g, "id")).intValue();
    }

    /** The colour at (x, y) of a Graphics id (origin applied), or outside where it has none. */
    public static int pixel(int id, int x, int y, int outside) {
        Pen p = pen(id);
        int px = x + p.ox;
        int py = y + p.oy;
        if (px < 0 || py < 0 || px >= p.target.getWidth() || py >= p.target.getHeight()) {
            return outside;
        }
        return p.target.getRGB(px, py) & 0xffffff;
    }

    static int getPixel0(Object g, int x, int y) {
        return pixel(id(g), x, y, 0);
    }

    static void setPixel0(Object g, int x, int y) {
        fillRect0(id(g), x, y, 1, 1);
    }

    static void setPixelColor0(Object g, final int x, final int y, final int color) {
        draw(id(g), new Shape() {
            public void draw(Graphics2D g, Pen p) {
                g.setColor(new java.awt.Color(color & 0xffffff));
                g.fillRect(x, y, 1, 1);
            }
        });
    }

    static int getColorOfName0(int name) {
        return NAMED[name];
    }

    static int getColorOfRGB0(int r, int g, int b) {
        return (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }

    static int getRGBOfColor(Object graphics, int color) {
        return color & 0xffffff;
    }

    static boolean validColor(int color) {
        return (color & ~0xffffff) == 0;
    }

    static int grayScale(int color) {
        int v = (((color >> 16) & 0xff) * 30 + ((color >> 8) & 0xff) * 59 + (color & 0xff) * 11)
                / 100;
        return v; // luminance 0..255: Dialog writes white on a background below 128
    }
}
