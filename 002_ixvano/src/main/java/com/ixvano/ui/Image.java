/*
 * Abstract image type. Its factory methods delegate to ImageImpl, and its default width and height
 * of -1 and null Graphics apply unless a subclass overrides them.
 */
package com.ixvano.ui;

/**
 * 画像を表すクラス。
 */
public abstract class Image {
	/** package-local */int imageID;

	protected Image() { } // constructor
	public int getWidth() { return -1; }
	public int getHeight() { return -1; }
	public abstract void dispose();
	public static Image createImage(int width, int height) { return ImageImpl.createImage(width, height); }
	public static Image createImage(int width, int height, int[] rgb, int offset) { return ImageImpl.createImage(width, height, rgb, offset); }
	public Graphics getGraphics() throws com.ixvano.lang.UnsupportedOperationException { return null; }
}
