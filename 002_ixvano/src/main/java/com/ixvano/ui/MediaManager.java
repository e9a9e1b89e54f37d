/*
 * Static factories that wrap a URL, byte array or stream in a plain, image or sound media object;
 * nothing is loaded until the caller calls use() on the result. For the URL forms, the constructor
 * runs the scheme-specific check, and a null argument throws NullPointerException.
 */
package com.ixvano.ui;

import java.io.IOException;
import java.io.InputStream;

public final class MediaManager {

	private MediaManager() {
	}

	public static final MediaData getData(String url) {
		return new MediaDataImpl(url);
	}

	public static final MediaData getData(byte[] buf) {
		return new MediaDataImpl(buf);
	}

	public static final MediaData getData(InputStream is) throws IOException {

		return new MediaDataImpl(is);
	}


	public static final MediaImage getImage(String url) {

		return new MediaImageImpl(url);
	}

	public static final MediaImage getImage(byte[] buf) {
		return new MediaImageImpl(buf);
	}

	public static final MediaImage getImage(InputStream is) {

		return new MediaImageImpl(is);
	}

	public static final MediaSound getSound(String url) {
		return new MediaSoundImpl(url);
	}

	public static final MediaSound getSound(byte[] buf) {

		return new MediaSoundImpl(buf);
	}

	public static final MediaSound getSound(InputStream is) throws IOException {

		return new MediaSoundImpl(is);
	}

}
