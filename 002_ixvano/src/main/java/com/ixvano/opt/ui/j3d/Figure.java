/*
 * Loads binary model data into a native handle kept in fig, built from a byte array or a fully
 * read stream, and drives it through native calls. setTexture validates its array, then keeps the
 * texture-array handle returned by the native side, passing the previous one back on the next
 * call; setPosture hands over an ActionTable's handle.
 */
package com.ixvano.opt.ui.j3d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Figure
{
    int fig;
    int texturearray;
    private Object finalizer;

    private static native int FigInitialize(Figure figure, byte[] mbac);
    private static native void FigSetPosture(int fig, int act, int frame, int posture);
    private static native int FigGetNumPatterns(int fig);
    private static native int FigSetPattern(int fig, int pattern);
    private static native int FigGetNumTextures(int fig);
    private static native int FigSetTextureArray(int fig, int texarray, Texture[] array);

    public Figure(byte[] mbac)
    {
	if (mbac == null) {
	    throw new NullPointerException();
	}
	fig = FigInitialize(this, mbac);
	if (fig == 0) {
	    throw new RuntimeException("Illegal MBAC data");
	}
    }

    public Figure(InputStream mbac) throws IOException
    {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	byte[] buf = new byte[512];
	int len = 0;

	if (mbac == null) {
	    throw new NullPointerException();
	}
	while ((len = mbac.read(buf)) != -1)
	    bos.write(buf, 0, len);
	fig = FigInitialize(this, bos.toByteArray());
	if (fig == 0) {
	    throw new RuntimeException("Illegal MBAC data");
	}
    }

    public void setTexture(Texture texture)
    {
	// A null texture becomes a null element, which the array overload rejects.
	Texture[] ta = new Texture[1];

	ta[0] = texture;
	setTexture(ta);
    }

    public void setTexture(Texture[] textures)
    {
	if (textures == null) {
	    throw new NullPointerException();
	}
	for (int i = 0, len = textures.length; i < len; i++) {
	    if (textures[i] == null) {
		throw new NullPointerException();
	    }
	    if (textures[i].forenv) {
		throw new IllegalArgumentException("Invalid textrue type");
	    }
	}
	// The length must equal the figure's texture count exactly; this is checked only after every
	// element passes the null and forenv checks.
	if (FigGetNumTextures(fig) != textures.length) {
	    throw new IllegalArgumentException("Number of textures is mismatched");
	}
	texturearray = FigSetTextureArray(fig, texturearray, textures);
    }

    public void setPosture(ActionTable act, int actionno, int frameno)
    {
	if (act == null) {
	    throw new NullPointerException();
	}
	FigSetPosture(fig, act.act, actionno, frameno);
    }

    public int getNumPattern()
    {
	int pn = FigGetNumPatterns(fig);

	// A positive native count is reduced by one, so 1 reports 0 and 0 stays 0.
	return (pn > 0) ? (pn - 1) : pn;
    }

    public void setPattern(int pattern)
    {
	if ((pattern & getPatternMask()) != 0) {
	    throw new IllegalArgumentException("Invalid appearance pattern");
	}
	FigSetPattern(fig, pattern);
    }

    private int getPatternMask()
    {
	int numpat = getNumPattern();
	int mask = 0xffffffff;

	// Each subtraction clears one low bit that is still set; with numpat 3 the mask becomes
	// 0xfffffff8, accepting patterns 0 to 7, and with numpat 0 it stays all ones so only 0 passes.
	for (int i = 0; i < numpat; i++) {
	    mask -= (1 << i);
	}
	return mask;
    }
}
