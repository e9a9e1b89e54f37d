package com.ixvano.ui;

/**Canvas can be thought of as a type of Frame. A Canvas differs from other Frame classes because it can receive and process events from the hard keypad.
  * This event processing must be provided by the user. To do this, the user needs to derive a new class from Canvas and overload the processEvent method.
  * The Display.setCurrent method is used to register a Canvas class object with Display, and this allows events to be delivered.
  */
public abstract class Canvas extends Frame {

	private boolean imeState = false;

	private static final int ACTIVATED	= 0;
	private static final int DEACTIVATED	= 1;
	private static final int SLEEPING	= 2;

	/**Committed.*/
	public static final int IME_COMMITTED = 0;
	/**Canceled.*/
	public static final int IME_CANCELED = 1;

	/**
	 * Gets a graphics context for the canvas. The returned copy is reset, has no clip and uses the default font.
	 * @return Graphics object for the canvas.
	 * @see Graphics
	 */
	public Graphics getGraphics() {
		// Works on a copy, so resetting it and clearing its clip leave the frame's own graphics
		// state unchanged.
		Graphics g = impl.graphics.copy();
		if (g != null) {
			g.reset();
			g.clearClip();
			g.setFont(Font.getDefaultFont());
		}
		return g;
	}

	/**
	 * Gets an integer bit vector representing currently active inputs on the hard keypad.
	 * @return An integer bit vector indicating the keys that are currently pushed.
	 */
	public int getKeypadState() {
		return EventHandler.getKeypadState(0);
	}

	/**
	 * Gets an integer bit vector representing the keys in the specified group that are currently pressed.
	 * @return An integer bit vector indicating the keys that are currently pushed.
	 */
	public int getKeypadState(int group) {
		if (group < 0) {
			throw new IllegalArgumentException("Group is negative");
		}
		return EventHandler.getKeypadState(group);
	}

	/**
	 * Handles key input.
	 * @param type The event type.
	 * @param keyCode The keypad code for the key that was pressed. see Display.
	 */
	public void processEvent(int type, int keyCode) {
	}

	/**
	 * Is a notification event that indicates the result of the begin or end input methods.
	 * @param type 0: committed  1: canceled
	 * @param text The input string.
	 */
	public void processIMEEvent(int type, String text) {
	}

	/**
	 * Notification request from Platform. Clients call the overridable method implementation.
	 * @param g The graphics context.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Requests a repaint of the whole canvas if it is the current frame.
	 */
	public void repaint() {
		repaint(0, 0, getWidth(), getHeight());
	}

	/**package method*/
	void setCurrent() {
		// A full-frame update is only queued while this canvas is the current frame; the final
		// true flag sets it apart from the partial repaints.
		if (Display.getCurrent() == this) {
			screenUpdater._notify(this, 0, 0, getWidth(), getHeight(), true);
		}
	}

	/**
	 * Requests a repaint of the given rectangular area if the canvas is the current frame.
	 * @param x x-coordinate of the dirty rectangle.
	 * @param y y-coordinate of the dirty rectangle.
	 * @param width width of the dirty rectangle.
	 * @param height height of the dirty rectangle.
	 */
	public void repaint(int x, int y, int width, int height) {
		// Negative sizes are rejected even when the canvas is not current; a zero width or height
		// is accepted but queues nothing.
		if (width < 0) {
			throw new IllegalArgumentException("Width or height is negative");
		}
		if (height < 0) {
			throw new IllegalArgumentException("Width or height is negative");
		}

		if ((Display.getCurrent() == this) && (width > 0) && (height > 0)) {
			screenUpdater._notify(this, x, y, width, height, false);
		}
	}

	/**
	 * Initiates character input. When input ends, processIMEEvent() is called with the committed text,
	 * or with the initial string if input was canceled.
	 * 
	 * @param initialString Default text.
	 * @param imeDisplayMode Display mode (0 or 1).
	 * @param validCharType Valid character type (0, 1 or 2).
	 */
	public void imeOn(String initialString, int imeDisplayMode, int validCharType) {
		// Returns silently when the canvas is not current or the resource flag is set, and in
		// those cases processIMEEvent is never called.
		if (Display.getCurrent() != this) {
			return;
		}
		if (IApplication.getObexUseResource()) {
			return;
		}
		// The deactivated-state check applies only to launch type 3.
		if (IApplication.getCurrentApp().getLaunchType() == IApplication.LAUNCHED_AS_CONCIERGE) {
			if (getIAppliState() == DEACTIVATED) {
				throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
			}
		}
		if (imeDisplayMode != 0 && imeDisplayMode != 1) {
			throw new IllegalArgumentException("Invalid displayMode/inputMode");
		}
		if (validCharType != 0 && validCharType != 1 && validCharType != 2) {
			throw new IllegalArgumentException("Invalid displayMode/inputMode");
		}
		// Only one input session per canvas at a time; the flag is set and cleared under
		// Display.lock.
		if (imeState) {
			throw new UIException(3, "IME already started");
		}
		synchronized (Display.lock) {
			imeState = true;
			String editText;
			if (initialString != null) {
				editText = TextBox.convertControlCode(initialString); 
			} else {
				editText = "";
			}
			// The soft keys show commit and cancel during editing; showSoftLabel brings back the
			// frame's own labels afterwards.
			Display.setSoftButtonLabels(Display.SOFT_BUTTON_LABEL_COMMIT, Display.SOFT_BUTTON_LABEL_CANCEL);
			int status = edit(editText, imeDisplayMode, validCharType);
			byte[] str = getEditedText();
			impl.showSoftLabel();
			// Keys held while editing are cleared so that getKeypadState does not report them
			// after input ends.
			EventHandler.resetKeypadState();

			// Status 0 from the wait means committed; any other value counts as cancelled.
			if (status == 0) {
				processIMEEvent(IME_COMMITTED, new String(str));
			} else {
				// On cancel the caller gets its original initialString, which may be null, not the
				// text after control-code conversion.
				processIMEEvent(IME_CANCELED, initialString);
			}
			imeState = false;
		}
	}

	private int edit(String initialString, int imeDisplayMode, int validCharType) {
		editText(initialString, imeDisplayMode, validCharType);
		// Starts the native editor, then blocks the calling thread until the input-method event
		// arrives.
		return EventHandler.waitForInputMethodEventOnCanvas();
	}

	private static native void editText(String initialString, int imeDisplayMode, int validCharType);

	private static native byte[] getEditedText();

	private static native int getIAppliState();
}
