/*
 * Host stand-in (stubs/): the phone's 3-D renderer behind com.ixvano.opt.ui.j3d.Micro3DGraphics.
 * Not part of the program.
 */
package host.opt.ui.j3d;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import host.Host;

/**
 * A plain renderer: it draws nothing, but keeps the 3-D settings of each Graphics, counts what
 * was drawn, and holds the handles of figures, textures, texture arrays and action tables
 * (-Dhost.trace=true shows each call).
 */
public class Micro3DGraphics {

    /** The 3-D settings and output of one Graphics. */
    public static class State {
        public int[] view;
        public int[][] views;
        public int viewIndex;
        public int centerX, centerY, scaleX, scaleY;
        /** The projection: 0 none, 1 orthographic, 2 perspective by angle, 3 by width and height. */
        public int projection;
        public int znear, zfar, angle, width, height;
        public boolean light, sphereMap, semiTransparent, toon;
        public int ambient, directionIntensity, sphereTexture;
        public int[] direction;
        public int[] clip;
        public int[] toonParam;
        public int[] textures;
        public int textureIndex;
        /** Figures and primitives drawn (flushed), those waiting for flush, commands run. */
        public int figures, primitives, pendingFigures, pendingPrimitives, commandLists;
    }

    private static final Map<Object, State> states = new WeakHashMap<Object, State>();
    private static final Map<Integer, Object> handles = new HashMap<Integer, Object>();
    private static int next;

    /** The state of Graphics g. */
    public static synchronized State state(Object g) {
        State s = states.get(g);
        if (s == null) {
            s = new State();
            states.put(g, s);
        }
        return s;
    }

    /** Holds o under a new handle (never 0). */
    static synchronized int keep(Object o) {
        handles.put(++next, o);
        return next;
    }

    /** The object held under handle h, or null. */
    static synchronized Object held(int h) {
        return handles.get(h);
    }

    static synchronized void drop(int h) {
        handles.remove(h);
    }

    static void GraSetViewTrans(Object g, int[] matrix) {
        state(g).view = matrix.clone();
    }

    static void GraSetViewTransArray(Object g, Object[] transArray) {
        int[][] views = new int[transArray.length][12];
        String[] names = {"m00", "m01", "m02", "m03", "m10", "m11", "m12", "m13", "m20", "m21", "m22",
            "m23"};
        for (int i = 0; i < views.length; i++) {
            for (int j = 0; j < 12; j++) {
                views[i][j] = (Integer) Host.field(transArray[i], names[j]);
            }
        }
        state(g).views = views;
    }

    /** Selects a matrix of the array set last as the view transform. */
    static void GraSetViewTransIndex(Object g, int index) {
        State s = state(g);
        s.viewIndex = index;
        if (s.views != null && index >= 0 && index < s.views.length) {
            s.view = s.views[index].clone();
        }
    }

    static void GraSetScreenCenter(Object g, int x, int y) {
        State s = state(g);
        s.centerX = x;
        s.centerY = y;
    }

    static void GraSetOrthographicWH(Object g, int w, int h) {
        State s = state(g);
        s.projection = 1;
        s.width = w;
        s.height = h;
    }

    static void GraSetScreenScale(Object g, int scalex, int scaley) {
        State s = state(g);
        s.scaleX = scalex;
        s.scaleY = scaley;
    }

    static void GraSetPerspectiveFov(Object g, int znear, int zfar, int angle) {
        State s = state(g);
        s.projection = 2;
        s.znear = znear;
        s.zfar = zfar;
        s.angle = angle;
    }

    static void GraSetPerspectiveWH(Object g, int znear, int zfar, int w, int h) {
        State s = state(g);
        s.projection = 3;
        s.znear = znear;
        s.zfar = zfar;
        s.width = w;
        s.height = h;
    }

    static void GraDrawFigure(Object g, int fig, int textureArray) {
        state(g).figures++;
    }

    static void GraRenderFigure(Object g, int fig, int textureArray) {
        state(g).pendingFigures++;
    }

    /** Draws what renderFigure and renderPrimitives queued. */
    static void GraFlush(Object g) {
        State s = state(g);
        s.figures += s.pendingFigures;
        s.primitives += s.pendingPrimitives;
        s.pendingFigures = 0;
        s.pendingPrimitives = 0;
    }

    static void GraEnableSphereMap(Object g, boolean flg) {
        state(g).sphereMap = flg;
    }

    static void GraSetSphereTexture(Object g, int envTex, boolean forenv) {
        state(g).sphereTexture = envTex;
    }

    static void GraEnableLight(Object g, boolean flg) {
        state(g).light = flg;
    }

    static void GraSetAmbientLight(Object g, int intensity) {
        state(g).ambient = intensity;
    }

    static void GraSetDirectionLight(Object g, int[] dir, int intensity) {
        State s = state(g);
        s.direction = dir.clone();
        s.directionIntensity = intensity;
    }

    static void GraEnableSemiTransparent(Object g, boolean flg) {
        state(g).semiTransparent = flg;
    }

    static void GraSetClipRect3D(Object g, int x, int y, int w, int h) {
        state(g).clip = new int[] {x, y, w, h};
    }

    static void GraEnableToonShader(Object g, boolean flg) {
        state(g).toon = flg;
    }

    static void GraSetToonParam(Object g, int threshold, int high, int low) {
        state(g).toonParam = new int[] {threshold, high, low};
    }

    static void GraSetTextureArray(Object g, Object[] textureArray) {
        int[] t = new int[textureArray.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = (Integer) Host.field(textureArray[i], "tex");
        }
        state(g).textures = t;
    }

    static void GraSetTextureIndex(Object g, int index) {
        state(g).textureIndex = index;
    }

    /** Queues primitiveNum primitives, drawn at the next flush. */
    static void GraRenderPrimitives(Object g, int type, int param, int[] vertexArray, int[] normalArray,
            int[] texCoordArray, int[] colorArray, int vertexOffset, int primitiveNum, int renderAttr) {
        state(g).pendingPrimitives += primitiveNum;
    }

    /** Runs a command list: 1 for a version it does not know, else 0 (the commands are traced). */
    static int GraDrawCommandList(Object g, int[] commandList) {
        if (commandList.length == 0 || commandList[0] != 0x01 && commandList[0] != 0xFE000001) {
            return 1;
        }
        state(g).commandLists++;
        return 0;
    }

    /** Whether g was disposed: its handle id is 0. */
    static boolean GraIsDisposed(Object g) {
        return (Integer) Host.field(g, "id") == 0;
    }
}
