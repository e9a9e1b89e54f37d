/*
 * Starts an IApplication through Launcher.main, called by reflection, and keeps its canvas in a
 * static field. Each test casts that canvas's Graphics to Micro3DGraphics. A 4x4 BMP written once
 * with ImageIO supplies every texture. The first test draws figures, primitives and a command
 * list, then reads the host's counters through state(g) to confirm that each call reached the
 * host. The other tests check range and consistency refusals and their messages or status codes,
 * and the last one shows that a disposed graphics refuses to flush.
 */
package com.ixvano.opt.ui.j3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.ui.UIException;

/** J28: an application draws 3-D on its canvas's Graphics, cast to Micro3DGraphics. */
public class Rendering3DTest {

    public static class App extends IApplication {
        /**
         * Set by start; graphics() depends on start having run.
         */
        static Canvas canvas;

        public void start() {
            canvas = new Canvas() {
                public void paint(Graphics g) {
                }
            };
            Display.setCurrent(canvas);
        }
    }

    static byte[] bmp;
    static Texture[] two;

    @BeforeClass
    public static void launch() throws Exception {
        Method main = Class.forName("com.ixvano.ui.Launcher").getMethod("main", String[].class);
        main.setAccessible(true);
        // The cast to Object passes the array as the single argument to main.
        main.invoke(null, (Object) new String[] {App.class.getName()});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "bmp", out);
        bmp = out.toByteArray();
        // Two textures built with false (not sphere maps), matching the two-texture array the
        // figure expects.
        two = new Texture[] {new Texture(bmp, false), new Texture(bmp, false)};
    }

    static Micro3DGraphics graphics() {
        return (Micro3DGraphics) App.canvas.getGraphics();
    }

    @Test
    public void drawsFiguresPrimitivesAndCommands() {
        Micro3DGraphics g = graphics();
        // With these bytes the figure reports three patterns and accepts the two-texture array,
        // while a figure ending in 2 refuses a single texture.
        Figure fig = new Figure(new byte[] {'M', 'B', 2, 3});
        ActionTable act = new ActionTable(new byte[] {'M', 'T', 2, 0, 10, 0, 20});
        fig.setTexture(two);
        fig.setPosture(act, 1, 5);
        fig.setPattern(7);
        assertEquals(3, fig.getNumPattern());
        assertEquals(2, act.getNumAction());
        assertEquals(20, act.getMaxFrame(1));
        AffineTrans view = new AffineTrans();
        view.setIdentity();
        g.setViewTrans(view);
        // Edge values are accepted: perspectiveRanges shows that a near of 0, a near equal to the
        // far, a far of 32768, and an angle of 0 or 2048 are refused.
        g.setPerspective(1, 32767, 2047);
        // Sphere textures must be built with true; setSphereTexture refuses one of the textures
        // built with false.
        g.setSphereTexture(new Texture(bmp, true));
        g.setToonParam(0, 255, 128);
        // drawFigure and renderFigure each count once, so the state reports 2 figures.
        g.drawFigure(fig);
        g.renderFigure(fig);
        g.setPrimitiveTextureArray(two);
        g.setPrimitiveTexture(1);
        // Starting at 1, a count of 3 is accepted for an array built with 4 as its last argument;
        // primitiveChecks shows start 1 with count 2 on an array built with 2 refused as out of
        // bounds.
        g.renderPrimitives(new PrimitiveArray(3, 0x3000, 4), 1, 3, 0x61);
        g.flush();
        // A list holding only 0xFE000001 is accepted; commandListChecks shows that an empty list,
        // {2} and 0xFE000002 are refused as version mismatches, while {1, 0} is accepted.
        g.executeCommandList(new int[] {0xFE000001});
        // Host-side counters of what this graphics passed on, read after flush and the command
        // list.
        host.opt.ui.j3d.Micro3DGraphics.State s = host.opt.ui.j3d.Micro3DGraphics.state(g);
        assertEquals(2, s.figures);
        assertEquals(3, s.primitives);
        assertEquals(1, s.commandLists);
    }

    @Test
    public void perspectiveRanges() {
        Micro3DGraphics g = graphics();
        int[][] bad = {{0, 10, 100}, {10, 10, 100}, {1, 32768, 100}, {1, 10, 0}, {1, 10, 2048}};
        for (int[] b : bad) {
            try {
                g.setPerspective(b[0], b[1], b[2]);
                fail("accepted " + b[0] + "," + b[1] + "," + b[2]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // After setScreenView(0, 0), the four-argument setPerspective with 0 as its third argument
        // is refused.
        g.setScreenView(0, 0);
        try {
            g.setPerspective(1, 10, 0, 10);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void commandListChecks() {
        Micro3DGraphics g = graphics();
        int[][] bad = {{}, {2}, {0xFE000002, 0}};
        for (int[] b : bad) {
            try {
                g.executeCommandList(b);
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals("Command list version mismatch", e.getMessage());
            }
        }
        g.executeCommandList(new int[] {1, 0});
    }

    @Test
    public void figureAndTextureChecks() {
        Figure fig = new Figure(new byte[] {'M', 'B', 2, 2});
        try {
            fig.setTexture(two[0]);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Number of textures is mismatched", e.getMessage());
        }
        try {
            fig.setPattern(4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Data without the leading 'M','B' is refused with the message "Illegal MBAC data".
            new Figure(new byte[] {'X', 'X', 0, 0});
            fail();
        } catch (RuntimeException e) {
            assertEquals("Illegal MBAC data", e.getMessage());
        }
        try {
            // Three bytes starting 'B','M' are not a readable image, so the texture fails with
            // status 4.
            new Texture(new byte[] {'B', 'M', 0}, false);
            fail();
        } catch (UIException e) {
            assertEquals(4, e.getStatus());
        }
    }

    @Test
    public void primitiveChecks() {
        Micro3DGraphics g = graphics();
        PrimitiveArray textured = new PrimitiveArray(4, 0x3000, 2);
        try {
            g.renderPrimitives(textured, 0);
            fail("no texture chosen");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Attribute 0x04 is refused for this array.
            g.renderPrimitives(new PrimitiveArray(1, 0, 2), 0x04);
            fail("bad attribute");
        } catch (IllegalArgumentException expected) {
        }
        try {
            g.renderPrimitives(new PrimitiveArray(1, 0, 2), 1, 2, 0);
            fail("past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            g.setSphereTexture(two[0]);
            fail("not for sphere maps");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void disposedGraphicsRefuses() {
        Micro3DGraphics g = graphics();
        // Disposing makes later calls fail with status 1.
        g.dispose();
        try {
            g.flush();
            fail();
        } catch (UIException e) {
            assertEquals(1, e.getStatus());
        }
    }
}
