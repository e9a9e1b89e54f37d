package com.ixvano.ui;

import com.ixvano.io.ConnectionException;
import com.ixvano.system.ImageStore;
import com.ixvano.system.StoreException;

/**
 * This is mainly used in order to query and set the status of the terminal hardware.
 * <p>
 */
public class PhoneSystem {
	/** Specifies a device which controls the Backlight. */
	public static final int DEV_BACKLIGHT = 0;
	/** Specifies to turn Backlight off. */
	public static final int ATTR_BACKLIGHT_OFF = 0;
	/** Specifies to turn Backlight on. */
	public static final int ATTR_BACKLIGHT_ON = 1;
	
	/** Specifies a device which controls a Vibrator. */
	public static final int DEV_VIBRATOR = 1;
	/** Specifies to turn Vibrator off. */
	public static final int ATTR_VIBRATOR_OFF = 0;
	/** Specifies to turn Vibrator on. */
	public static final int ATTR_VIBRATOR_ON = 1;
	
	/** Specifies a device which detects folding state. */
	public static final int DEV_FOLDING = 2;
	/** Specifies a device detects the state of folding, 'folding closed'. */
	public static final int ATTR_FOLDING_CLOSE = 0;
	/** Specifies a device detects the state of folding, 'folding opened'. */
	public static final int ATTR_FOLDING_OPEN = 1;
	
	/** Specifies a device which detects the state of the mailbox. */
	public static final int DEV_MAILBOX = 3;
	/** Specifies a device detects no Mail in mailbox. */
	public static final int ATTR_MAIL_NONE = 0;
	/** Specifies a device detects any Mail in mailbox, and Mail does not remain on the server. */
	public static final int ATTR_MAIL_RECEIVED = 1;
	/** Specifies a device detects any Mail in mailbox, and Mail remains on the server. */
	public static final int ATTR_MAIL_AT_CENTER = 2;


	/** Specifies a device which detects the state of the message box. */
	public static final int DEV_MESSAGEBOX = 4;
	/** Specifies a device detects no Message in messagebox. */
	public static final int ATTR_MESSAGE_NONE = 0;
	/** Specifies a device detects any Message in message box, and Mail does not remain on the server. */
	public static final int ATTR_MESSAGE_RECEIVED = 1;

	/** Specifies the Invisible state of the device's display area. */
	public static final int ATTR_SCREEN_INVISIBLE = 0;
	/** Specifies the visible state of the device's display area. */
	public static final int ATTR_SCREEN_VISIBLE = 1;

	/** Specifies the keypad device. */
	public static final int DEV_KEYPAD = 8;
	/** Specifies a device which detects whether the display area is visible. */
	public static final int DEV_SCREEN_VISIBLE = 9;
	
	/** Specifies a device detects any Message in message box, and Message remains on the server. */
	public static final int ATTR_MESSAGE_AT_CENTER = 2;

	/** Specifies a device which detects the state of the battery. */
	public static final int DEV_BATTERY = 5;
	/** Specifies a device which detects low battery state. */
	public static final int ATTR_BATTERY_PARTIAL = 0;
	/** Specifies a device to detect the full-battery state. */
	public static final int ATTR_BATTERY_FULL = 1;
	/** Specifies a device to detect the charging-battery state. */
	public static final int ATTR_BATTERY_CHARGING = 2;
	
	/** Specifies a device which detects whether the terminal is inside the service area. */
	public static final int DEV_SERVICEAREA = 6;
	/** Specifies that the terminal is outside the service area. */
	public static final int ATTR_SERVICEAREA_OUTSIDE = 0;
	/** Specifies that the terminal is inside the service area. */
	public static final int ATTR_SERVICEAREA_INSIDE = 1;
	
	/** Specifies a device which controls Manner-mode. */
	public static final int DEV_MANNER = 7;
	/** Specifies a device which sets manner-mode off. */
	public static final int ATTR_MANNER_OFF = 0;
	/** Specifies a device which sets manner-mode on. */
	public static final int ATTR_MANNER_ON = 1;
	
	/** Specifies the minimum value that the parameter attr can take for a vendor specific device. */
	public static final int MIN_VENDOR_ATTR = 64;
	/** Specifies the maximum value that the parameter attr can take for a vendor specific device. */
	public static final int MAX_VENDOR_ATTR = 127;

	/** Specifies the informational sound effect of the terminal hardware. */
	public static final int SOUND_INFO = 0;
	/** Specifies warning sound effect of the terminal hardware. */
	public static final int SOUND_WARNING = 1;
	/** Specifies the error sound effect of the terminal hardware. */
	public static final int SOUND_ERROR = 2;
	/** Specifies alarm sound effects of the terminal hardware. */
	public static final int SOUND_ALARM = 3;
	/** Specifies confirmation sound effect of the terminal hardware. */
	public static final int SOUND_CONFIRM = 4;
	
	/** Specifies the minimum value of an optional attribute. */
	public static final int MIN_OPTION_ATTR = 128;
	/** Specifies the maximum value of an optional attribute. */
	public static final int MAX_OPTION_ATTR = 255;
	
	/** Specifies the voice calling screen. */
	public static final int THEME_CALL_OUT = 1;
	/** Specifies the voice called screen. */
	public static final int THEME_CALL_IN = 2;
	/** Specifies the message sending screen. */
	public static final int THEME_MESSAGE_SEND = 3;
	/** Specifies the message receiving screen. */
	public static final int THEME_MESSAGE_RECEIVE = 4;
	/** Specifies the stand-by screen. */
	public static final int THEME_STANDBY = 0;

	/**
	 * Used not by the caller
	 */
	protected PhoneSystem() {
	}
	
	/**
	 * Sets the state of the terminal hardware.
	 * @param dev a device controlled to be set
	 * @param attr a state to set the device
	 */
	public static final native void setAttribute(int dev, int attr);
	
	/**
	 * Acquires the state of the terminal hardware.
	 * @param dev a device controlled to acquire the state
	 * @return the state of the device
	 */
	public static final native int getAttribute(int dev) throws com.ixvano.lang.IllegalStateException, SecurityException;
	
	/**
	 * Whether the device is available for use.
	 * @param dev a device controlled to acquire the state
	 * @return true if available, false otherwise
	 */
	public static final native boolean isAvailable(int dev);


	/**
	 * Plays the specified sound.
	 * <p>
	 * The following is a sample code:<br>
	 * PhoneSystem.playSound(PhoneSystem.SOUND_ALARM);
	 * @param type sound type to be rendered
	 * @throws IllegalArgumentException thrown if the sound cannot be used
	 */
	public static final void playSound(final int type) throws IllegalArgumentException {
		// getSoundFile is native. Its result is loaded through MediaManager.
		final AudioPresenter pres = AudioPresenter.getAudioPresenter();
		final MediaSound stream = MediaManager.getSound(getSoundFile(type));
		try {
			stream.use();
		} catch (ConnectionException e) {
			// Any connection failure while loading the sound is reported as an invalid sound type.
			throw new IllegalArgumentException("Invalid sound type");
		}
		pres.setSound(stream);
		pres.setAttribute(AudioPresenter.PRIORITY, AudioPresenter.MAX_PRIORITY);
		pres.play();
	}

	/**
	 * Sets the sound theme of the phone.
	 * <p>
	 * Only THEME_CALL_IN and THEME_MESSAGE_RECEIVE are accepted; the setting
	 * is reported on the standard output.
	 * @param screen theme which is to be set
	 * @param id sound id which is to be set
	 * @throws com.ixvano.lang.IllegalStateException thrown if called in the deactivation state
	 * @throws IllegalArgumentException thrown if screen is not a supported value
	 * @throws SecurityException thrown if the caller is not permitted to set a theme
	 * @throws StoreException declared for store failures
	 */
	public static void setSoundTheme(final int screen, final int id)
			throws com.ixvano.lang.IllegalStateException, IllegalArgumentException, SecurityException, StoreException {
		// The state check applies only to launch type 3 with application state 1.
		if (IApplication.getCurrentApp().getLaunchType() == IApplication.LAUNCHED_AS_CONCIERGE) {
			if (getApplicationState() == 1) {
				throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
			}
		}
		String theme = "";
		String screenMode = "";
		switch (screen) {
		case PhoneSystem.THEME_CALL_IN:
			theme = "Sound id[";
			screenMode = "voice called";
			break;
		case PhoneSystem.THEME_MESSAGE_RECEIVE:
			theme = "Sound id[";
			screenMode = "mail/message received";
			break;
		default:
			throw new IllegalArgumentException("Invalid target screen");
		}
		// The permission check comes after the screen value is validated, so a bad screen value
		// fails with IllegalArgumentException first.
		checkSetPhoneTheme("setSoundTheme@PhoneSystem");
		// Only two screens are accepted for sound themes. The setting is printed rather than
		// applied.
		System.out.println(theme + id + "] is set as the melody of " + screenMode);
	}

	/**
	 * Sets the image theme of the phone.
	 * <p>
	 * The image id is checked against the ImageStore; the setting is reported
	 * on the standard output.
	 * @param screen theme which is to be set
	 * @param id image id which is to be set
	 * @throws com.ixvano.lang.IllegalStateException thrown if called in the deactivation state
	 * @throws IllegalArgumentException thrown if screen is not a supported value
	 * @throws SecurityException thrown if the caller does not have access to the specified image
	 * @throws StoreException thrown if the image id is illegal
	 */
	public static void setImageTheme(final int screen, final int id)
			throws com.ixvano.lang.IllegalStateException, IllegalArgumentException, SecurityException, StoreException {
		if (IApplication.getCurrentApp().getLaunchType() == IApplication.LAUNCHED_AS_CONCIERGE) {
			if (getApplicationState() == 1) {
				throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
			}
		}
		String theme= "";
		String screenMode = "";
		switch (screen) {
		case PhoneSystem.THEME_STANDBY:
			theme = "Image id[";
			screenMode = "stand-by";
			break;
		case PhoneSystem.THEME_CALL_OUT:
			theme = "Image id[";
			screenMode = "voice calling";
			break;
		case PhoneSystem.THEME_CALL_IN:
			theme = "Image id[";
			screenMode = "voice called";
			break;
		case PhoneSystem.THEME_MESSAGE_SEND:
			theme = "Image id[";
			screenMode = "mail/shortmessage send";
			break;
		case PhoneSystem.THEME_MESSAGE_RECEIVE:
			theme = "Image id[";
			screenMode = "mail/shortmessage/message(R,F) receive";
			break;
		default:
			throw new IllegalArgumentException("Invalid target screen");
		}
		checkSetPhoneTheme("setImageTheme@PhoneSystem");
		// The image id is checked by looking it up. A StoreException is replaced with code 2 and a
		// new message, and state and security exceptions pass through unchanged.
		try {
			ImageStore.getEntry(id);
		} catch (StoreException e) {
			throw new StoreException(2, "Illegal image id");
		} catch (com.ixvano.lang.IllegalStateException e) {
			throw e;
		} catch (SecurityException e) {
			throw e;
		}
		System.out.println(theme + id + "] is set as the image of " + screenMode);
	}


	private static native void checkSetPhoneTheme(String caller);
	private static native int getApplicationState();
	private static native byte[] getSoundFile(int type);
}
