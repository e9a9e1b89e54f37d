/*
 * Host stand-in (stubs/): how the host's renderer draws an image: flipped or turned, and mixed
 * with the pixels under it in a render mode. Not part of the program.
 */
package host.ui;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Flip modes are those of Graphics: 0 none, 1 horizontal, 2 vertical, 3 turned half round,
 * 4 turned left, 5 turned right. A render mode packs src ratio &lt;&lt; 24 | dst ratio &lt;&lt; 16 |
 * op &lt;&lt; 8, as Graphics2.setRenderMode does; per colour channel, with S the image's and D the
 * screen's value, op 0 (replace) gives S*src/255 + D*dst/255, op 1 (add) D + S*src/255 and op 2
 * (subtract) D - S*src/255, held within 0..255. Pixels of the image with no opacity (a
 * transparent colour) are left out.
 */
public class Blit {

    /** The mode in which an image is simply drawn: replace, src 255, dst 0. */
    public static final int PLAIN = 0xff000000;

    /** Draws part (sx, sy, sw, sh) of src into (dx, dy, dw, dh) of g. */
    static void draw(Graphics2D g, BufferedImage src, int dx, int dy, int dw, int dh, int sx,
            int sy, int sw, int sh, int flip, int mode) {
        if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) {
            return;
        }
        if (mode != PLAIN) {
            g.setComposite(new Mix(mode));
        }
        if (flip == 0) {
            g.drawImage(src, dx, dy, dx + dw, dy + dh, sx, sy, sx + sw, sy + sh, null);
        } else {
            BufferedImage f = flipped(part(src, sx, sy, sw, sh), flip);
            g.drawImage(f, dx, dy, dw, dh, null);
        }
    }

    /** The part of src as ARGB pixels; what lies outside src is left transparent. */
    static BufferedImage part(BufferedImage src, int sx, int sy, int sw, int sh) {
        BufferedImage r = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
        int x0 = Math.max(sx, 0);
        int y0 = Math.max(sy, 0);
        int x1 = Math.min(sx + sw, src.getWidth());
        int y1 = Math.min(sy + sh, src.getHeight());
        if (x1 > x0 && y1 > y0) {
            int w = x1 - x0;
            int[] row = src.getRGB(x0, y0, w, y1 - y0, null, 0, w);
            r.setRGB(x0 - sx, y0 - sy, w, y1 - y0, row, 0, w);
        }
        return r;
    }

    static BufferedImage flipped(BufferedImage s, int flip) {
        int w = s.getWidth();
        int h = s.getHeight();
        boolean turn = flip == 4 || flip == 5;
        BufferedImage r = new BufferedImage(turn ? h : w, turn ? w : h,
                BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = s.getRGB(x, y);
                switch (flip) {
                case 1:
                    r.setRGB(w - 1 - x, y, c);
                    break;
                case 2:
                    r.setRGB(x, h - 1 - y, c);
                    break;
                case 3:
                    r.setRGB(w - 1 - x, h - 1 - y, c);
                    break;
                case 4:
                    r.setRGB(y, w - 1 - x, c);
                    break;
                case 5:
                    r.setRGB(h - 1 - y, x, c);
                    break;
                default:
                    r.setRGB(x, y, c);
                }
            }
        }
        return r;
    }

    /** One colour channel of a render mode. */
    static int mix(int op, int s, int d, int srcRatio, int dstRatio) {
        int v;
        if (op == 1) {
            v = d + s * srcRatio / 255;
        } else if (op == 2) {
            v = d - s * srcRatio / 255;
        } else {
            v = s * srcRatio / 255 + d * dstRatio / 255;
        }
        return Math.max(0, Math.min(255, v));
    }

    /** A render mode as a java.awt composite. */
    static class Mix implements Composite {
        final int op;
        final int src;
        final int dst;

        Mix(int mode) {
            op = (mode >> 8) & 0xff;
            src = (mode >>> 24) & 0xff;
            dst = (mode >> 16) & 0xff;
        }

        public CompositeContext createContext(final ColorModel srcCM, final ColorModel dstCM,
                RenderingHints hints) {
            return new CompositeContext() {
                public void compose(Raster s, Raster dIn, WritableRaster dOut) {
                    int w = Math.min(s.getWidth(), dIn.getWidth());
                    int h = Math.min(s.getHeight(), dIn.getHeight());
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            int a = srcCM.getRGB(s.getDataElements(s.getMinX() + x,
                                    s.getMinY() + y, null));
                            int b = dstCM.getRGB(dIn.getDataElements(dIn.getMinX() + x,
                                    dIn.getMinY() + y, null));
                            if ((a >>> 24) != 0) {
                                b = 0xff000000
                                        | mix(op, (a >> 16) & 0xff, (b >> 16) & 0xff, src, dst) << 16
                                        | mix(op, (a >> 8) & 0xff, (b >> 8) & 0xff, src, dst) << 8
                                        | mix(op, a & 0xff, b & 0xff, src, dst);
                            }
                            dOut.setDataElements(dOut.getMinX() + x, dOut.getMinY() + y,
                                    dstCM.getDataElements(b, null));
                        }
                    }
                }

                public void dispose() {
                }
            };
        }
    }
}
