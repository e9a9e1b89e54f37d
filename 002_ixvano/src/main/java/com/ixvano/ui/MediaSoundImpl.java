/*
 * Sound media backed by a native sound ID kept in soundID. use(byte[]) creates it from the loaded
 * bytes, and play() and playPos() copy an AudioPresenter's settings onto it as attributes before
 * starting. unuse() stops playback and frees the ID. Public controls require ready() and throw
 * ILLEGAL_STATE otherwise, while getCurrentTime() falls back to 0.
 */
package com.ixvano.ui;

import java.io.InputStream;

class MediaSoundImpl extends MediaDataImpl implements MediaSound{

	/**
	 * -1 means no native sound is held; unuse() resets the field to it after release.
	 */
	int soundID=-1;

	private static native void init();
	private static native int  createSound(byte[] data,int channelMode,int initChnNum);
	private static native void setSyncEvent(int soundID,boolean enabled,int channel, int value);
	private static native void play(int soundID, int priority, int port); 
	private static native void playPos(int soundID,int priority,int startPos, int port);
	private static native void pause(int soundID);
	private static native void restart(int soundID);
	private static native boolean isPlaying(int soundID);
	private static native boolean isPause(int soundID);
	private static native void stop(int soundID);
	private static native void disposeSound(int soundID);
	private static native int getCurrentTime(int soundID);
	private static native void setAttribute(int soundID,int attr, int value);

	static {
		init();
	}

	MediaSoundImpl(String url) {

		super(url);

	}

	MediaSoundImpl(byte[] buf) {

		super(buf);

	}

	MediaSoundImpl(InputStream is) {

		super(is);

	}

	@Override
	void use(byte[] buf) {
		int channelMode = 0;
		// The third native argument is the byte count, so a 4000-byte buffer passes 4000.
		int initChnNum = buf.length;

		soundID = createSound(buf, channelMode ,initChnNum);

	}

	@Override
	public void unuse() {
		// isPause() throws when not ready, but the && short-circuits so it is reached only after
		// ready() is true. Stopping also comes before super.unuse() clears used, for the same
		// reason.
		if (this.ready() == true && (isPlaying(soundID) == true || isPause() == true)) {
			this.stop();
		}
		super.unuse();
		if (soundID != -1) {
			disposeSound(soundID);
			soundID = -1;
		}
	}

	@Override
	public void play(AudioPresenter ap) {

		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		if (isPlaying(soundID) == true) {
			stop(soundID);
		}
		// Presenter settings are pushed in a fixed order: three numeric attribute codes, then the
		// sync event, then key shift, tempo and volume under AudioPresenter's named codes.
		setAttribute(soundID,133,ap.track_assignment);
		setAttribute(soundID,132,ap.panpot);
		setAttribute(soundID,128,ap.loop);
		setSyncEvent(soundID,ap.syncMode,ap.syncChannel,ap.syncKey);
		setAttribute(soundID,AudioPresenter.TRANSPOSE_KEY,ap.keyShift);
		setAttribute(soundID,AudioPresenter.CHANGE_TEMPO,ap.tempo);
		setAttribute(soundID,AudioPresenter.SET_VOLUME,ap.volume);
		// Each secondary value is sent only when its priority flag is set, and after the primary
		// key shift, tempo and volume.
		if(ap.ap2VolumePriority == true){
			setAttribute(soundID,131,ap.ap2_volume);
		}
		if(ap.ap2KeyShiftPriority== true){
			setAttribute(soundID,130,ap.ap2_keyShift);
		}
		if(ap.ap2TempoPriority == true){
			setAttribute(soundID,129,ap.ap2_tempo);
		}

		play(soundID, ap.priority, ap.port);
	}

	@Override
	public void playPos(AudioPresenter ap,int time) {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		if (isPlaying(soundID) == true) {
			stop(soundID);
		}
		setAttribute(soundID,133,ap.track_assignment);
		setAttribute(soundID,132,ap.panpot);
		setAttribute(soundID,128,ap.loop);
		setSyncEvent(soundID,ap.syncMode,ap.syncChannel,ap.syncKey);
		setAttribute(soundID,AudioPresenter.TRANSPOSE_KEY,ap.keyShift);
		setAttribute(soundID,AudioPresenter.CHANGE_TEMPO,ap.tempo);
		setAttribute(soundID,AudioPresenter.SET_VOLUME,ap.volume );
		if(ap.ap2VolumePriority == true){
			setAttribute(soundID,131,ap.ap2_volume);
		}
		if(ap.ap2KeyShiftPriority== true){
			setAttribute(soundID,130,ap.ap2_keyShift);
		}
		if(ap.ap2TempoPriority == true){
			setAttribute(soundID,129,ap.ap2_tempo);
		}

		playPos(soundID, ap.priority, time, ap.port);

	}

	@Override
	public void pause(AudioPresenter ap) {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		// Pausing a sound that is not playing does nothing, and restart() likewise acts only on a
		// paused sound.
		if (isPlaying(soundID) == true) {
			pause(soundID);
		}
	}

	@Override
	public void restart(AudioPresenter ap) {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		if (isPause(soundID) == true) {
			restart(soundID);

		}

	}

	@Override
	public void stop() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		stop(soundID);

	}

	@Override
	public boolean isPlaying() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		return isPlaying(soundID);

	}

	@Override
	public boolean isPause() {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		return isPause(soundID);
	}

	/**
	 * Lenient for package callers: it returns 0 instead of throwing when the sound is not loaded
	 * or is already disposed.
	 */
	int getCurrentTime() {
		if (this.ready() == false) {
			return 0;
		}
		return getCurrentTime(soundID);
	}
	@Override
	public void setAttribute(AudioPresenter ap, int attr, int value) {
		if (this.ready() == false) {
			throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
		}
		setAttribute(soundID,attr,value);

	}
	
	private Object finalizer;

}
