/*
 * Shows a modal message box and blocks the calling thread until the user picks a button. show()
 * claims the static state under lock and disables the current frame. It then builds a fresh Panel
 * with a message label and type-specific buttons and makes it current. A key loop runs under
 * Display.lock until Select is pressed, and returns the matching BUTTON_ constant. The static
 * state, thread and nextFrame fields are shared by every Dialog, so only one can be up at once.
 * Setters change the live panel only while that panel is the current frame; otherwise they store
 * values for the next show().
 */
package com.ixvano.ui;

import com.ixvano.opt.ui.StereoScreen;

/**A dialog frame that displays document information such as messages or warnings.
  * Choose from among several display patterns.
  */
public final class Dialog extends Frame {

	/**Information dialog*/
	public static final int DIALOG_INFO = 0;
	/**warning dialog*/
	public static final int DIALOG_WARNING = 1;
	/**dialog for errors*/
	public static final int DIALOG_ERROR = 2;
	/**Yes/No dialog*/
	public static final int DIALOG_YESNO = 3;
	/**dialog for Yes/No/Cancel*/
	public static final int DIALOG_YESNOCANCEL = 4;
	/**"OK"selection*/
	public static final int BUTTON_OK = 1;
	/**"Cancel"selection*/
	public static final int BUTTON_CANCEL = 2;
	/**"Yes"selection*/
	public static final int BUTTON_YES = 4;
	/**"No"selection*/
	public static final int BUTTON_NO = 8;

	/**
	 * Guards the check-and-set of state, so two threads calling show() cannot both see state 0.
	 */
	private static Object lock = new Object();
	static int state = 0; // 0:No dialog, 1:Showing, 2:Shown
	final static int SHOWING = 1;
	final static int SHOWN = 2;
	static Thread thread;
	/**
	 * Cleared at the start of show() and activated after the key loop ends, after the previous
	 * frame has been restored.
	 */
	static Frame nextFrame; // The Frame to activate when the dialog is dismissed.

	private int type;
	private String title;
	private String text = ""; 

	private Panel panel;

	private Button yesButton;
	private Button noButton;
	private Button okButton;
	private Button cancelButton;

	private AnchorButton mesLabel;

	private Font userFont;
	private Font initFont;

	private boolean changed = false;

	/**
	 * Remembers whether stereo mode was on, so show() can turn it back on when returning to the
	 * previous frame.
	 */
	private boolean isScreenMode = false;

	/**
	 * Constructor
	 * @param type DIALOG_INFO, DIALOG_WARNING, DIALOG_ERROR, DIALOG_YESNO, DIALOG_YESNOCANCEL
	 * @param title title of the Dialog
	 */
	public Dialog(int type, String title) {
		// Relies on the five type constants being the contiguous range 0 to 4.
		if (type < DIALOG_INFO || type > DIALOG_YESNOCANCEL) {
			throw new IllegalArgumentException("Invalid dialog type");
		}

		this.type = type;

		if (title == null) {
			this.title = "";
		} else {
			this.title = title;
		}

		userFont = Font.getDefaultFont();
		initFont = Font.getDefaultFont();
	}

	private void preparePanel(Frame c) {
		int bgColor;
		int fgColor;

		// A new panel and ScreenUpdater are made on every show(), so panel stays null until the
		// first show().
		panel = new Panel(c);
		panel.initFont = initFont;
        ScreenUpdater updater = new ScreenUpdater();
        updater._start();
        panel.screenUpdater = updater;

		HTMLLayout htmlLayout = new HTMLLayout();
		panel.setLayoutManager(htmlLayout);

		panel.bgcolor = bgcolor;
		bgColor = bgcolor;

		// Picks a contrasting text color: a black background has grayscale 0, which is below 128,
		// so the text is white.
		if (Graphics.grayScale(bgColor) < 128) {
			fgColor = Graphics.white;
		} else {
			fgColor = Graphics.black;
		}

		// On a 240x320 display the panel is at (24, 40) and is 200 by 256.
		panel.x = Display.getWidth() / 10;
		panel.y = Display.getHeight() / 8;
		panel.width = (Display.getWidth() * 5) / 6;
		panel.height = (Display.getHeight() * 4) / 5;

		panel.impl.setBorder(1);

		mesLabel = createMessageLabel(text, fgColor, bgColor);

		switch (type) {
		case DIALOG_ERROR:
		case DIALOG_WARNING:
		case DIALOG_INFO:
			if (title != null) {
				panel.setTitle(title);
			}
			panel.add(mesLabel);
			// Only the buttons added between begin and end are centered; the message label is
			// added before them.
			htmlLayout.begin(HTMLLayout.CENTER);
			okButton = button(Display.DIALOG_OK_LABEL);
			panel.add(okButton);
			htmlLayout.end();
			break;
		case DIALOG_YESNO:
			if (title != null) {
				panel.setTitle(title);
			}
			panel.add(mesLabel);
			htmlLayout.begin(HTMLLayout.CENTER);
			yesButton = button(Display.DIALOG_YES_LABEL);
			noButton = button(Display.DIALOG_NO_LABEL);
			panel.add(yesButton);
			panel.add(noButton);
			htmlLayout.end();
			break;
		case DIALOG_YESNOCANCEL:
			if (title != null) {
				panel.setTitle(title);
			}
			panel.add(mesLabel);
			htmlLayout.begin(HTMLLayout.CENTER);
			// Button
			yesButton = button(Display.DIALOG_YES_LABEL);
			noButton = button(Display.DIALOG_NO_LABEL);
			cancelButton = button(Display.DIALOG_CANCEL_LABEL);

			panel.add(yesButton);
			panel.add(noButton);
			panel.add(cancelButton);
			htmlLayout.end();
			break;
		default:
			break;
		}
	}

	private AnchorButton createMessageLabel(String text, int fc, int bc) {
		AnchorButton an = new AnchorButton(null, text);
		// A disabled component cannot take focus, so cursor moves land only on the buttons.
		an.setEnabled(false);
		an.setForeground(fc);
		an.setBackground(bc);
		an.setFont(userFont);
		return an;
	}

	private Button button(String text) {
		Button b = new Button(text);
		b.setForeground(Graphics.black);
		b.setBackground(Graphics.white);
		// Buttons use the font captured at construction, so setFont changes only the message
		// label.
		b.setFont(initFont);
		return b;
	}

	/**
	 * Sets the background color.
	 * @param bgcolor The background color value in RGB format. (0x00RRGGBB)
	 */
	public void setBackground(int bgcolor) {
		super.setBackground(bgcolor);

		if (Display.current_frame == this) {
			repaint();
		} else if (panel != null && Display.current_frame == panel) {
			panel.setBackground(bgcolor);
			mesLabel.setBackground(bgcolor);
			panel.repaint();
		}
	}

	/**
	 * Sets the text.
	 * @param s Text.
	 */
	public void setText(String s) {
		if (s == null) {
			this.text = "";
		} else {
			this.text = s;
		}

		if (panel != null && Display.current_frame == panel) {
			mesLabel.setText(this.text);
		}
	}

	/**
	 * Displays the dialog.
	 * @return The button that was selected. BUTTON_OK, BUTTON_CANCEL, BUTTON_YES, BUTTON_NO
	 */
	public int show() {
		Frame previousFrame;
		int r = 0;
		// Saved because this.width and this.height are replaced by the panel size while the dialog
		// is up.
		int width = this.width;
		int height = this.height;

		previousFrame = Display.getCurrent();

		synchronized (lock) {
			if (state != 0) {
				throw new UIException(3,"Another dialog is shown");
			}
			nextFrame = null;

			if (previousFrame != null) {
				previousFrame.impl.disabled();
			}

			state = SHOWING;
		}

		synchronized (Display.lock) {
			preparePanel(previousFrame);
			this.width = panel.width;
			this.height = panel.height;

			Display.setDialogCurrent(this, panel);
			state = SHOWN;
			thread = Thread.currentThread();

			isScreenMode = StereoScreen.isStereoMode();
			if(isScreenMode){
				StereoScreen.setStereoMode(false);
			}

			// The first event comes from a dialog-specific call; later ones come from getKeyEvent
			// at the end of each pass.
			int keyEvent = EventHandler.getKeyEventOnDialogFirst();

			while (true) {
				int type = keyEvent;
				boolean keyPressed;
				int keyCode;
				Component comp;

				// Bit 0x100 flags a key press; the low byte is the key code.
				keyPressed = ((type & 0x100) == 0x100);
				type &= 0x00ff;
				keyCode = type;

				if (keyPressed) {
					if (keyCode == Display.KEY_SELECT) {
						// If focus is on none of the buttons, r stays 0.
						panel.screenUpdater._stop();

						comp = panel.getFocusedComponent();
						if (comp == yesButton) {
							r = BUTTON_YES;
						} else if (comp == noButton) {
							r = BUTTON_NO;
						} else if (comp == cancelButton) {
							r = BUTTON_CANCEL;
						} else if (comp == okButton) {
							r = BUTTON_OK;
						}

						// With no previous frame, the cleanup after the loop disables the panel
						// and clears the display instead.
						if (previousFrame != null) {
						this.width = width;
						this.height = height;
						state = 0;
						Display.setCurrent(previousFrame);
						if(isScreenMode){
							StereoScreen.setStereoMode(true);
							}
						}
						break;
					}
					// Left and Up move focus back one component; Down and Right move it forward
					// one.
					if (keyCode == Display.KEY_LEFT || keyCode == Display.KEY_UP) {
						panel.moveCursor(-1);
					}
					if (keyCode == Display.KEY_DOWN || keyCode == Display.KEY_RIGHT) {
						panel.moveCursor(1);
					}
				} else {
					// Select releases are passed to the focused component with type 0; presses of
					// other keys are ignored.
					if (keyCode == Display.KEY_SELECT) {
						comp = panel.getFocusedComponent();
						if (comp != null) {
							comp.processEvent(0, keyCode);
						}
					}
				}

				keyEvent = EventHandler.getKeyEvent();
			}
		}

		synchronized (lock) {
			state = 0;
			thread = null;
			if (previousFrame == null) {
				panel.impl.disable();
				Display.clearDisplay();
			}
		}

		// A frame queued through setNextFrame replaces the restored previous frame as current.
		if (nextFrame != null) {
			Display.setCurrent(nextFrame);
			nextFrame = null;
		}

		return r;
	}

	/**
	 * Soft labels are not used by dialogs; this call has no effect.
	 * @param buttonType
	 * @param label
	 */
	public void setSoftLabel(int buttonType, String label) {
	}

	/**
	 * Sets the font used for the dialog message.
	 * @param font The font to use for the message.
	 */
	public void setFont(Font font) {
		if (font != null) {
			userFont = font;

			// When not showing, the font is applied by createMessageLabel on the next show().
			if (panel != null && Display.current_frame == panel) {
				mesLabel.setFont(userFont);
			}
		} else {
			throw new NullPointerException();
		}
	}

	static void setNextFrame(Frame f) {
		nextFrame = f;
	}
}
