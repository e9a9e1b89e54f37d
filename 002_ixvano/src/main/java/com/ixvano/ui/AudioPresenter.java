/*
 * Controls playback of one sound for the application: a presenter holds at most one
 * MediaSoundImpl, a set of playback attributes and one listener. setData or setSound must come
 * first, because play, play(int), stop, pause, restart and getCurrentTime throw a UIException
 * while no ready sound is set. setAttribute validates a value, stores it and pushes it to the
 * sound at once only while the sound is ready and playing; priority, sync mode, track assignment
 * and sync events are refused silently during playback. A static table maps each sound ID to the
 * presenter that last set that sound, and fireMediaEvent uses it to pass playback events to that
 * presenter's listener.
 */
package com.ixvano.ui;

import java.util.Hashtable;

/**
 * MIDI音楽再生用MediaPresenterクラス
 */
public class AudioPresenter implements MediaPresenter {

	/**
	 * ＜HandBook＞属性定数。発音の優先度を表す。
	 */
	public static final int PRIORITY = 1;

	/**
	 * ＜HandBook＞優先度の最小値
	 */
	public static final int MIN_PRIORITY = 1;

	/**
	 * ＜HandBook＞優先度の標準値
	 */
	public static final int NORM_PRIORITY = 5;

	/**
	 * ＜HandBook＞優先度の最大値
	 */
	public static final int MAX_PRIORITY = 10;

	/**
	 * ＜HandBook＞属性定数。同時発音を表す。
	 */
	public static final int SYNC_MODE = 2;

	/**
	 * ＜HandBook＞同時発音属性の値。非同時発音を表す。
	 */
	public static final int ATTR_SYNC_OFF = 0;

	/**
	 * ＜HandBook＞同時発音属性の値。同時発音を表す。
	 */
	public static final int ATTR_SYNC_ON = 1;

	/**
	 * ＜HandBook＞属性定数。キーシフトを表す。
	 */
	public static final int TRANSPOSE_KEY = 3;

	/**
	 * ＜HandBook＞属性定数。音量を表す。
	 */
	public static final int SET_VOLUME = 4;

	/**
	 * ＜HandBook＞属性定数。テンポを表す。
	 */
	public static final int CHANGE_TEMPO = 5;

	/**
	 * ＜HandBook＞Vendor独自属性の最小値
	 */
	protected static final int MIN_VENDOR_ATTR = 64;

	/**
	 * ＜HandBook＞Vendor独自属性の最大値
	 */
	protected static final int MAX_VENDOR_ATTR = 127;

	/**
	 * ＜HandBook＞イベント定数。播音再生中を表す。
	 */
	public static final int AUDIO_PLAYING = 1;

	/**
	 * ＜HandBook＞イベント定数。播音停止を表す。
	 */
	public static final int AUDIO_STOPPED = 2;

	/**
	 * ＜HandBook＞イベント定数。播音終了を表す。
	 */
	public static final int AUDIO_COMPLETE = 3;

	/**
	 * ＜HandBook＞イベント定数。同時発音指定のイベントを再生した時点を表す。
	 */
	public static final int AUDIO_SYNC = 4;

    /**
     * ＜HandBook＞イベント定数。発音停止状態を表す。
     */
    public static final int AUDIO_PAUSED = 5;

    /**
     * ＜HandBook＞イベント定数。発音再開状態を表す。
     */
    public static final int AUDIO_RESTARTED = 6;

	/**
	 * ＜HandBook＞Vendor独自イベントの最小値
	 */
	protected static final int MIN_VENDOR_AUDIO_EVENT = 64;
	
	/**
	 * ＜HandBook＞Vendor独自イベントの最大値
	 */
	protected static final int MAX_VENDOR_AUDIO_EVENT = 127;

	/**
	 * ＜HandBook＞オプション属性の最小値
	 */
	public static final int MIN_OPTION_ATTR = 128;
	
	/**
	 * ＜HandBook＞オプション属性の最大値
	 */
	public static final int MAX_OPTION_ATTR = 255;

    // play a sound
    private MediaSound mediaSound = null;

    // media listener
    private MediaListener listener = null;

    // attributes of audio presenter (for MIDI - SMF)
    int port, priority, loop;
    boolean syncMode;
    int syncChannel, syncKey;
    /**
     * timePos holds the start position from play(int) in milliseconds, or -1 when none; play()
     * reuses it only while the sound is still playing.
     */
    int keyShift, tempo, volume, timePos;
    /**
     * Each ap2 flag records whether the option attribute (true) or the standard attribute (false)
     * was set last for key shift, tempo or volume.
     */
    boolean ap2KeyShiftPriority, ap2TempoPriority, ap2VolumePriority;
    int ap2_keyShift, ap2_tempo, ap2_volume;
    /**
     * panpot defaults to 64, the middle of its 0..127 range; track_assignment accepts -1..3 and
     * defaults to -1.
     */
    int panpot, track_assignment;

	// ＜HandBook＞非公開コンストラクタ。
	protected AudioPresenter() {
		// port -1 marks a presenter created without a MIDI port; setAttribute only stores loop,
		// panpot and track assignment in that case. Other defaults: priority 5, tempo and volume
		// 100, no loop count (-1).
		this.port = -1;
		this.priority = NORM_PRIORITY;
		this.syncMode = false;
        this.keyShift = 0;
        this.tempo = 100;
        this.volume = 100;
        this.timePos = -1;
        this.ap2KeyShiftPriority = false;
        this.ap2TempoPriority = false;
        this.ap2VolumePriority = false;
        this.ap2_keyShift = 0;
        this.ap2_tempo = 100;
        this.ap2_volume = 100;
        this.loop = -1;
        this.panpot = 64;
        this.track_assignment = -1;
	}

    private AudioPresenter(int port) {
        // Same defaults as the port-less constructor, but bound to a port, which blocks the
        // attributes that need port -1.
        this.port = port;
        this.priority = NORM_PRIORITY;
        this.syncMode = false;
        this.keyShift = 0;
        this.tempo = 100;
        this.volume = 100;
        this.timePos = -1;
        this.ap2KeyShiftPriority = false;
        this.ap2TempoPriority = false;
        this.ap2VolumePriority = false;
        this.ap2_keyShift = 0;
        this.ap2_tempo = 100;
        this.ap2_volume = 100;
        this.loop = -1;
        this.panpot = 64;
        this.track_assignment = -1;
    }

    // sound map for media event
    private static Hashtable presenters = new Hashtable();

	/**
	 * ＜HandBook＞AudioPresenterオブジェクトを生成する。MIDIポートの指定は行われない。<br>
	 * ＜HandBook＞Application内で複数必要な場合は複数生成する。
	 * @return AudioPresenterオブジェクト
	 */
	public static AudioPresenter getAudioPresenter() {
		// Each call returns a new presenter; instances share only the static sound table.
		return new AudioPresenter();
    }

    /**
     * ＜HandBook＞MIDIポートを指定してのインスタンス生成
     * @param port 再生するMIDIポートの指定
     * @return AudioPresenterオブジェクト
     */
    public static AudioPresenter getAudioPresenter(int port) {
        // Only ports 0 and 1 are accepted.
        if (port < 0 || port > 1) {
            throw new IllegalArgumentException("Invalid port number");
        }
        return new AudioPresenter(port);
    }

	/**
	 * ＜HandBook＞現在の再生位置の時刻を取得する。<br>
	 *＜HandBook＞プロパティに指定されているリソースが有効でない場合はUIException例外を発生する。<br>
	 * @return 再生位置（ミリ秒）
	 * @throws UIException MediaSoundオブジェクトが未設定の場合
	 */
	public int getCurrentTime() {
        if (mediaSound == null) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not set");
        }
        if (!((MediaSoundImpl) mediaSound).ready()) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not usable");
        }
		// The cast holds because setSound, the only place that assigns mediaSound, rejects
		// anything that is not a MediaSoundImpl.
		return ((MediaSoundImpl) mediaSound).getCurrentTime();
	}

	/**
	 * ＜HandBook＞AudioPresenterに設定されている MediaResourceを返す。
	 * @return 設定されている MediaResourceオブジェクト
	 */
	public MediaResource getMediaResource() {
		return mediaSound;
	}

	/**
	 * ＜HandBook＞コンテンツの再生を行う。<br>
	 * ＜HandBook＞MediaSoundが未設定の場合は UIException例外を発生する。<br>
	 * ＜HandBook＞プロパティに指定されているリソースが有効でない場合はUIException例外を発生する。<br>
	 * @throws UIException MediaSoundオブジェクトが未設定の場合
	 */
	public void play() {
        if (mediaSound == null) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not set");
        }
        if (mediaSound instanceof MediaSoundImpl) { // always
            MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
            if (!mediaSound.ready()) {
                throw new UIException(UIException.ILLEGAL_STATE,
				    "Media sound is not usable");
            }
            // If play(int) set a position and the sound is still playing, playback goes to that
            // position again; otherwise the stored position is cleared and the sound is started
            // with play(this).
            if (mediaSound.isPlaying() && timePos != -1) {
                mediaSound.playPos(this, timePos);
            } else {
                timePos = -1;
                mediaSound.play(this);
            }
        }
	}

	/**
	 * ＜HandBook＞AudioPresenterにある制御属性を設定する。<br>
	 * @param attribute 変更する属性名
	 * @param value 属性値
	 */
	public void setAttribute(int attribute, int value) {
        // Attributes not matched by any branch are ignored without an error. With no sound set,
        // instanceof is false for null, so values are only stored.
        if (attribute == PRIORITY) {
            if((value > MAX_PRIORITY) || (value < MIN_PRIORITY)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            // Priority changes are dropped silently while the sound is playing.
            if (mediaSound instanceof MediaSoundImpl)  {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
					/* 再生中の場合は無視 */
                    return;
                }
            }
            this.priority = value;
        } else
        if (attribute == SYNC_MODE) {
            // Only ATTR_SYNC_ON and ATTR_SYNC_OFF are valid; the value is kept as a boolean.
            if(value != ATTR_SYNC_ON && value != ATTR_SYNC_OFF) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            if (mediaSound instanceof MediaSoundImpl)  {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
					/* 再生中の場合は無視 */
                    return;
                }
            }
            this.syncMode = (value == ATTR_SYNC_ON);
        } else
        if (attribute == TRANSPOSE_KEY) {
            // Key shift takes any value; it clears the option key shift flag and is applied at
            // once if the sound is playing.
            this.keyShift = value;
            this.ap2KeyShiftPriority = false;
            /* 再生中の場合 */
            if (mediaSound instanceof MediaSoundImpl) {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready()&& mediaSound.isPlaying()) {
                    mediaSound.setAttribute(this, attribute, keyShift);
                }
            }
        } else
        if (attribute == SET_VOLUME) {
            // Volume must be 0..100 inclusive.
            if((value > 100) || (value < 0)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
                this.volume = value;
                this.ap2VolumePriority = false;
                if (this.mediaSound instanceof MediaSoundImpl) {
                    MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                    if (mediaSound.ready()&& mediaSound.isPlaying()) {
                        mediaSound.setAttribute(this, attribute, volume);
                    }
                }
        } else
        if (attribute == CHANGE_TEMPO) {
            // Tempo must be 25..400 inclusive, 100 being the default.
            if((value > 400) || (value < 25)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            this.tempo = value;
            this.ap2TempoPriority = false;
            if (this.mediaSound instanceof MediaSoundImpl) {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
                    mediaSound.setAttribute(this, attribute, tempo);
                }
            }
        } else
        if (attribute == MIN_OPTION_ATTR) {
            // loop 機能定数
            if((value < -1) || (value > 255)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            // A loop count of -1..255 is checked for every presenter but stored only when no port
            // was given, and it is never sent to a playing sound.
            if (this.port == -1) {
                this.loop = value;
            }
        } else
        if (attribute == MIN_OPTION_ATTR+1) {
            // ap2_tempo 機能定数
            this.ap2_tempo = 100+value;
            // The option tempo is an offset from 100 with no range check: value 20 gives 120,
            // value -30 gives 70.
            this.ap2TempoPriority = true;
            if (this.mediaSound instanceof MediaSoundImpl) {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
                    mediaSound.setAttribute(this, attribute, this.ap2_tempo);
                }
            }
        } else
        if (attribute == MIN_OPTION_ATTR+2) {
            // ap2_keyShift 機能定数
            this.ap2_keyShift = value;
            // The option key shift is stored unchecked and marks the option value as the latest.
            this.ap2KeyShiftPriority = true;
            if (this.mediaSound instanceof MediaSoundImpl) {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
                    mediaSound.setAttribute(this, attribute, this.ap2_keyShift);
                }
            }
        } else
        if (attribute == MIN_OPTION_ATTR+3) {
            // ap2_volume 機能定数
            if((value < 0) || (value > 127)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            // The option volume uses 0..127, a wider range than the 0..100 of SET_VOLUME.
            this.ap2_volume = value;
            this.ap2VolumePriority = true;
            if (this.mediaSound instanceof MediaSoundImpl) {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
                    mediaSound.setAttribute(this, attribute, this.ap2_volume);
                }
            }
        } else
        if (attribute == MIN_OPTION_ATTR+4) {
            // panpot 機能定数
            if((value < 0) || (value > 127)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            // Pan is only kept for a presenter without a port; otherwise the validated value is
            // dropped.
            if (this.port == -1) {
                this.panpot = value;
                if (this.mediaSound instanceof MediaSoundImpl) {
                    MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                    if (mediaSound.ready() && mediaSound.isPlaying()) {
                        mediaSound.setAttribute(this, attribute, this.panpot);
                    }
                }
            }
        } else
        if (attribute == MIN_OPTION_ATTR+5) {
            // track_assignment 機能定数
            if((value < -1) || (value > 3)) {
                throw new IllegalArgumentException("Invalid attribute value");
            }
            // Track assignment is refused silently during playback; otherwise, for a port-less
            // presenter, it is sent to the sound even when it is not playing.
            if (mediaSound instanceof MediaSoundImpl) {
                MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
                if (mediaSound.ready() && mediaSound.isPlaying()) {
                    return;
                }
            }
            if (this.port == -1) {
                this.track_assignment = value;
                if (this.mediaSound instanceof MediaSoundImpl) {
                    ((MediaSoundImpl) this.mediaSound).setAttribute(this, attribute, this.track_assignment);
                }
            }
        }
	}

	/**
	 * ＜HandBook＞同時発音チャンネル・キーに数値を設定する。<br>
	 * @param channel 同時発音チャンネル
	 * @param key 同時発音キー
	 */
    public void setSyncEvent(int channel, int key) {
        // Channel and key are stored unchecked, and are left unchanged while the sound is playing.
        if (mediaSound instanceof MediaSoundImpl) {
            MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
            if (mediaSound.ready() && mediaSound.isPlaying()) {
                return;
            }
        }
        this.syncChannel = channel;
        this.syncKey = key;
    }

	/**
	 * ＜HandBook＞コンテンツデータを設定する。<br>
	 * ＜HandBook＞MediaSound以外のコンテンツが指定された場合は、UIException例外を発生する。<br>
	 * @param data MediaDataオブジェクト
     * @throws UIException MediaSound以外のMediaDataオブジェクトが設定された場合
	 * @throws NullPointerException パラメータが null の場合
	 */
	public void setData(MediaData data) {
        // The playing check runs before the null check, so a null argument during playback raises
        // UIException, not NullPointerException.
        if (mediaSound instanceof MediaSoundImpl) {
            MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
            if (mediaSound.ready() && mediaSound.isPlaying()) {
                throw new UIException(UIException.ILLEGAL_STATE,
	    		    "Can't set media data while playing");
            }
        }
        if (data == null) {
            throw new NullPointerException();
        }
        if (!(data instanceof MediaSound)) {
            throw new UIException(4);
        }
        if (!((MediaDataImpl) data).ready()) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media data is not usable");
        }
		// setSound repeats the playing, null and readiness checks and does the registration.
		setSound((MediaSound) data); // alias
	}

	/**
	 * ＜HandBook＞MediaListenerを登録する。<br>
	 * @param listener MediaListenerに実装されたMediaPresenterの<br>
	 *		状態変更を受けるユーザインタフェースオブジェクト
	 */
	public void setMediaListener(MediaListener listener) {
		this.listener = listener;
	}

	/**
	 * ＜HandBook＞MediaDataにあるMediaSoundを設定する。<br>
	 * @param sound 再生する音楽データ
	 * @throws UIException 再生中にsetSoundを呼び出した場合
	 * @throws NullPointerException ＜HandBook＞sound が null の場合
	 */
	public void setSound(MediaSound sound){
        if (mediaSound instanceof MediaSoundImpl) {
            MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
            if (mediaSound.ready() && mediaSound.isPlaying()) {
                throw new UIException(UIException.ILLEGAL_STATE,
				    "Can't set media sound while playing");
            }
        }
        if (sound == null) {
			throw new NullPointerException();
        }
        if (!(sound instanceof MediaSoundImpl)) {
            throw new UIException(4,
				"Unknown media sound");
        }
        if (!((MediaSoundImpl) sound).ready()) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not usable");
        }
        // put replaces any presenter registered earlier for the same soundID, so only the latest
        // presenter receives that sound's events; an entry for a sound this presenter held before
        // is not removed.
        this.mediaSound = sound;
        // set up sound object
        int soundID = ((MediaSoundImpl) sound).soundID;
		// register this presenter
        presenters.put(new Integer(soundID), this);
	}

	/**
	 * ＜HandBook＞コンテンツの再生を中止する。 <br>
	 * ＜HandBook＞MediaSoundが未設定の場合は、UIException例外を発生する。 <br>
	 * ＜HandBook＞プロパティに指定されているリソースが有効でない場合はUIException例外を発生する。<br>
	 * @throws UIException MediaSoundオブジェクトが未設定の場合
	 */
	public void stop() {
        if (mediaSound == null) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not set");
        }
        if (mediaSound instanceof MediaSoundImpl) {
            if (!((MediaSoundImpl) mediaSound).ready()) {
                throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not usable");
            }
        }
        // Clearing timePos makes the next play() ignore any earlier start position.
        this.timePos = -1;
        ((MediaSoundImpl) mediaSound).stop();
	}

	/**
	 * ＜HandBook＞指定された時刻からコンテンツの再生を行う。単位はミリ秒。<br>
	 * ＜HandBook＞MediaSoundが未設定の場合は、UIException例外を発生する。<br>
	 * ＜HandBook＞プロパティに指定されているリソースが有効でない場合はUIException例外を発生する。<br>
	 * @param millSecond 再生位置を指定する時刻
	 * @throws UIException MediaSoundオブジェクトが未設定の場合
	 * @throws IllegalArgumentException millSecond に負数が指定された場合
	 */
    public void play(int millSecond) {
        if (mediaSound == null) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not set");
        }
        if (millSecond < 0) {
            throw new IllegalArgumentException("Time is negative");
        }
        if (mediaSound instanceof MediaSoundImpl) {
            MediaSoundImpl mediaSound = (MediaSoundImpl) this.mediaSound;
            if (!mediaSound.ready()) {
                throw new UIException(UIException.ILLEGAL_STATE,
				    "Media sound is not usable");
            }
            // The position is remembered, so a later play() while the sound still plays goes back
            // to it.
            this.timePos = millSecond;
            mediaSound.playPos(this, millSecond);
        }
	}

	/**
	 * ＜HandBook＞コンテンツの再生を一時停止する。 <br>
	 * ＜HandBook＞MediaSoundが未設定の場合は、UIException例外を発生する。 <br>
	 * ＜HandBook＞プロパティに指定されているリソースが有効でない場合はUIException例外を発生する。<br>
	 * @throws UIException MediaSoundオブジェクトが未設定の場合
	 */
	public void pause() {
        if (mediaSound == null) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not set");
        }
        if (mediaSound instanceof MediaSoundImpl) {
            if (!((MediaSoundImpl) mediaSound).ready()) {
                throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not usable");
            }
        }
        ((MediaSoundImpl) mediaSound).pause(this);
	}

	/**
	 * ＜HandBook＞コンテンツの再生を再開する。 <br>
	 * ＜HandBook＞MediaSoundが未設定の場合は、UIException例外を発生する。 <br>
	 * ＜HandBook＞プロパティに指定されているリソースが有効でない場合はUIException例外を発生する。<br>
	 * @throws UIException MediaSoundオブジェクトが未設定の場合
	 */
	public void restart() {
        if (mediaSound == null) {
            throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not set");
        }
        if (mediaSound instanceof MediaSoundImpl) {
            if (!((MediaSoundImpl) mediaSound).ready()) {
                throw new UIException(UIException.ILLEGAL_STATE,
				"Media sound is not usable");
            }
        }
        ((MediaSoundImpl) mediaSound).restart(this);
	}

    // post event to the listener of the presenter playing the sound
    static void fireMediaEvent(int code, int soundID) {
        // The boxed Integer matches the key stored by setSound by value. Events are dropped when
        // no presenter is registered for the sound or its presenter has no listener.
        Integer key = new Integer(soundID);
        AudioPresenter sender = (AudioPresenter)presenters.get(key);
        if (sender != null) {
            MediaListener listener = sender.listener;
            if (listener != null) {
                listener.mediaAction(sender, code, soundID);
            }
        }
    }
}
