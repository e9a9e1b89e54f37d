/*
 * Host stand-in (stubs/): the phone's texture store behind com.ixvano.opt.ui.j3d.Texture. Not
 * part of the program.
 */
package host.opt.ui.j3d;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Keeps textures: BMP images, decoded with javax.imageio; other data is refused (handle 0).
 */
public class Texture {

    /** A texture: its image, whether it is for sphere maps, and its shader. */
    public static class Map {
        public BufferedImage image;
        public boolean forenv, toon;
        public int threshold, high, low;
    }

    static int TexInitialize(Object tex, byte[] imgData, boolean forenv) {
        if (imgData.length < 2 || imgData[0] != 'B' || imgData[1] != 'M') {
            return 0;
        }
        Map m = new Map();
        try {
            m.image = ImageIO.read(new ByteArrayInputStream(imgData));
        } catch (IOException e) {
            return 0;
        }
        if (m.image == null) {
            return 0;
        }
        m.forenv = forenv;
        return Micro3DGraphics.keep(m);
    }

    static void TexSetNormalShader(int tex) {
        ((Map) Micro3DGraphics.held(tex)).toon = false;
    }

    static void TexSetToonShader(int tex, int threshold, int high, int low) {
        Map m = (Map) Micro3DGraphics.held(tex);
        m.toon = true;
        m.threshold = threshold;
        m.high = high;
        m.low = low;
    }
}
