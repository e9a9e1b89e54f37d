/*
 * Image media backed by a native image ID held in mediaID. use(byte[]) has the native layer create
 * the image from the loaded bytes and wraps the ID in an ImageImpl. unuse() stops any playback and
 * frees that ID. Every public accessor requires ready(), and play() draws through the frame's
 * graphics under the ScreenUpdater lock.
 */
package com.ixvano.ui;

import com.ixvano.io.ConnectionException;

import java.io.InputStream;

class MediaImageImpl extends MediaDataImpl implements MediaImage{

	/**
	 * Zero means no native image is held; paint() and unuse() test for it.
	 */
	int mediaID = 0;

	static {
		init();
	}

	MediaImageImpl(String url) {
		super(url);
		this.initializeFinalizer();
	}

	MediaImageImpl(byte[] buf) {
		super(buf);
		this.initializeFinalizer();
	}

	MediaImageImpl(InputStream in) {
		super(in);
		this.initializeFinalizer();
	}
	private ImageImpl image;
	@Override
	public Image getImage() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
		}
		return image;
	}

	@Override
	public int getWidth() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
		}
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
		}
		return image.getHeight();
	}
	
	@Override
	void use(byte[] data) throws ConnectionException, UIException {
		mediaID = createImage(data);
		image = new ImageImpl(mediaID,this);
	}
	
	@Override
	public void unuse() {
		// Playback is stopped before super.unuse() clears used, because stop() and isPlaying()
		// throw once ready() is false.
		if (this.ready() && isPlaying()) {
			this.stop();
		}
		super.unuse();
		if(mediaID != 0){
			// The field is zeroed before the native release so paint() stops using the ID, and the
			// ImageImpl handed out by getImage() has its imageID cleared too.
			int cpyMediaID = mediaID;
			mediaID = 0;
			disposeImage(cpyMediaID);
			if(image!=null){
				image.imageID = 0;
			}
		}
	}

	@Override
	public void play(VisualPresenter visualPresenter, int x, int y, int option) {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
		}
		Frame f = visualPresenter.panel;
		// With no frame attached, nothing is started and no exception is raised.
		if(f!=null){
			if(isPlaying(mediaID)){
				stop(mediaID);
			}
			try {
				// Clipping and the native start run under the screen lock, and finally releases it
				// even if the native call throws.
				ScreenUpdater.lock();
				Graphics g = f.impl.graphics;
				if (visualPresenter.visible == true) {
					visualPresenter.setupClipping(g);
				} else {
					// A presenter that is not visible gets an empty clip at (-1, -1) with zero
					// size, so the start is still made rather than skipped.
					g.setClipInternal(-1, -1, 0, 0);
				}
				start(g.id, mediaID, x, y, option);
			} finally {
				ScreenUpdater.unlock();
			}
		}
	}

	@Override
	public void stop() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
		}
		stop(mediaID);
	}

	@Override
	public boolean isPlaying() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media image is not usable");
		}
		return isPlaying(mediaID);
	}



	void paint(Graphics g, int x, int y, int option){
		
		if(mediaID!=0){
			
			update(g.id, mediaID, x, y, option);
		}
	}

	/**
	 * Unlike stop(), pause() and restart() do nothing when the image is not ready instead of
	 * throwing.
	 */
	void pause() {
		if (this.ready() == true) {
			pause(mediaID);
		}
	}

	void restart() {
		if (this.ready() == true) {
			restart(mediaID);
		}
	}

	/**
	 * Returns false when not ready, so it never throws.
	 */
	boolean isPause() {
		if ((this.ready() == true) && (isPause(mediaID) == true)) {
			return true;
		}
		return false;
	}

	private static native void init();
	private static native int createImage(byte data[]);
	private static native void start(int gID,int mediaID,int destX,int destY,int option);
	private static native void update(int gID,int mediaID,int destX,int destY,int option);
	private static native boolean isPlaying(int imageId);
	private static native boolean isPause(int imageId);
	private static native void stop(int mediaID);
	private static native void disposeImage(int mediaID);
    private native void initializeFinalizer();
	private static native void pause(int mediaID);
	private static native void restart(int mediaID);
	private Object finalizer;
}
