/*
 * Host stand-in (stubs/): the phone's figure (3-D model) store behind com.ixvano.opt.ui.j3d.Figure.
 * Not part of the program.
 */
package host.opt.ui.j3d;

import host.Host;

/**
 * Keeps figures without building them. Of the model data it reads only a header of its own: the
 * bytes 'M' 'B', then the number of textures the model uses and the number of its appearance
 * patterns (one unsigned byte each); the rest is kept unread. Other data is refused (handle 0).
 */
public class Figure {

    /** A figure: its counts and what was set on it. */
    public static class Model {
        public int textures, patterns, pattern, actionTable, action, frame, textureArray;
        public byte[] data;
    }

    static int FigInitialize(Object figure, byte[] mbac) {
        if (mbac.length < 4 || mbac[0] != 'M' || mbac[1] != 'B') {
            return 0;
        }
        Model m = new Model();
        m.textures = mbac[2] & 0xff;
        m.patterns = mbac[3] & 0xff;
        m.data = mbac.clone();
        return Micro3DGraphics.keep(m);
    }

    private static Model model(int fig) {
        return (Model) Micro3DGraphics.held(fig);
    }

    static void FigSetPosture(int fig, int act, int action, int frame) {
        Model m = model(fig);
        m.actionTable = act;
        m.action = action;
        m.frame = frame;
    }

    /** The number of patterns and one more, as the Java side expects. */
    static int FigGetNumPatterns(int fig) {
        return model(fig).patterns + 1;
    }

    static int FigSetPattern(int fig, int pattern) {
        model(fig).pattern = pattern;
        return 0;
    }

    static int FigGetNumTextures(int fig) {
        return model(fig).textures;
    }

    /** Replaces the figure's texture array (handle texarray, 0 for none) with a new one. */
    static int FigSetTextureArray(int fig, int texarray, Object[] array) {
        if (texarray != 0) {
            Micro3DGraphics.drop(texarray);
        }
        int[] tex = new int[array.length];
        for (int i = 0; i < tex.length; i++) {
            tex[i] = (Integer) Host.field(array[i], "tex");
        }
        return model(fig).textureArray = Micro3DGraphics.keep(tex);
    }
}
