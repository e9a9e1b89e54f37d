/*
 * Shows text in a bordered box with wrapped lines, displaying rows lines starting at the scroll
 * position pos. Text set as a plain String is editable by default. Text set from an XString makes
 * the box read-only and can only be read back through getXText. layoutText records in brPos the
 * end offset of each display line, and paint walks those offsets from line pos. Selecting an
 * editable box hands its text to the native editor and blocks until a result arrives; selecting a
 * read-only box with more lines than rows toggles a scroll mode where up and down move pos. While
 * the editor is open, the setters do nothing.
 */
package com.ixvano.ui;

import com.ixvano.lang.XString;

public final class TextBox extends Component implements Interactable {

	public static final int NUMBER = 0;
	public static final int ALPHA = 1;
	public static final int KANA = 2;

	public static final int DISPLAY_ANY = 0;
	public static final int DISPLAY_PASSWORD = 1;

	private String text;
	private int columns;
	private int rows;
	private int mode;
	private int inputMode;
	private boolean editable;
	private boolean scroll_mode;
	private int pos;
	/**
	 * End offsets of each wrapped line in text, filled by layoutText; only the first brCount
	 * entries are valid and the array grows on demand.
	 */
	private int[] brPos = new int[8];
	private int brCount = 0;
	/**
	 * True only while the native editor is open; setters check it so the text can't change under
	 * the editor.
	 */
	private boolean fepOn = false;
	public TextBox(String text, int columns, int rows, int mode) {
		super();
		if ((columns < 0) || (rows < 0)) {
			throw new IllegalArgumentException("Columns or rows is negative");
		}
		if ((mode == DISPLAY_ANY) || (mode == DISPLAY_PASSWORD)) {
			if (text == null) {
				text = "";
			}
			this.text = text;
			this.xState = false;
			this.columns = columns;
			// rows is stored before the clamp below, so the clamp only affects the default size,
			// not this.rows.
			this.rows = rows;
			this.mode = mode;
			this.editable = true;

			int rowheight = userFont.getHeight();
			// Column width is the width of "m" less the italic adjustment, so columns sets a box
			// width in units of that character.
			int colwidth = userFont.stringWidth("m") - userFont.getItalicAdj();

			int lcdHeight = Display.getHeight();
			int lcdWidth = Display.getWidth();
			// Four pixels of border are left out; e.g. a 100-pixel display with a 12-pixel font
			// fits 8 rows, so rows 10 gives a default height of 8*12+4 = 100.
			int totalrows = (lcdHeight -4)/rowheight;
			if(rows > totalrows) rows = totalrows;
			int totalcols = (lcdWidth-4-userFont.getItalicAdj())/colwidth;
			if(columns > totalcols) columns = totalcols;
			setDefaultHeight(rows*rowheight+4);
			setDefaultWidth(columns*colwidth+4+userFont.getItalicAdj());

		} else {
			throw new IllegalArgumentException("Invalid textbox mode");
		}

	}

	private XString inXString = null;
	/**
	 * True when the text came from an XString; then getText returns null, getXText returns
	 * inXString and setEditable throws.
	 */
	private boolean xState = false;

	public TextBox(XString xstring, int columns, int rows, int mode) {
		super();
		if ((columns < 0) || (rows < 0)) {
			throw new IllegalArgumentException("Columns or rows is negative");
		}
		if ((mode == DISPLAY_ANY) || (mode == DISPLAY_PASSWORD)) {
			this.inXString = xstring;
			if (xstring == null) {
				this.text = "";
			} else {
				this.text = UiPrivateXString.loadXStringValue(xstring);
			}
			this.xState = true;
			this.columns = columns;
			this.rows = rows;
			this.mode = mode;
			this.editable = false;
			
			int rowheight = userFont.getHeight();
			// Unlike the String constructor, this one makes no italic adjustment to the column
			// width or default width.
			int colwidth = userFont.stringWidth("m");

			int lcdHeight = Display.getHeight();
			int lcdWidth = Display.getWidth();
			int totalrows = (lcdHeight -4)/rowheight;
			if(rows > totalrows) rows = totalrows;
			int totalcols = (lcdWidth-4)/colwidth;
			if(columns > totalcols) columns = totalcols;
			setDefaultHeight(rows*rowheight+4);
			setDefaultWidth(columns*colwidth+4);

		} else {
			throw new IllegalArgumentException("Invalid textbox mode");
		}

	}

	public void setSize(int width, int height) {

		if (width < 0 || height < 0) {
			throw new IllegalArgumentException(
					"Width or height is negative");
		}
		synchronized (this) {
			this.width = width;
			this.height = height;
			this.explicitSize = true;
			// rows follows the new height; e.g. height 40 with a 12-pixel font gives 3 rows, and a
			// height too small for one row still gets 1.
			rows = (this.height - 4) / userFont.getHeight();
			if (rows == 0) {
				rows = 1;
			}
			layout();
		}
		// The panel is laid out outside the lock held on this box.
		if (panel != null) {
			panel.layout();
		}
	}

	public void setEnabled(boolean enabled) {
		if (!fepOn) super.setEnabled(enabled);
	}

	public void setVisible(boolean visible) {
		if (!fepOn) super.setVisible(visible);
	}

	public void requestFocus() {
		super.requestFocus();
	}

	public void setText(String text) {
		if (fepOn) return;
		if (text == null) {
			text = "";
		}
		setTextIn(text,false);
	}

	public void setText(XString xstring) {
		if (fepOn) return;
		this.inXString = xstring;
		if (xstring == null) {
			setTextIn("",true);
		} else {
			setTextIn(UiPrivateXString.loadXStringValue(xstring),true);
		}
	}

	/**
	 * Resets the scroll position and line breaks. TEXT_CHANGED is fired only when the box is in a
	 * panel and visible.
	 */
	private void setTextIn(String text, boolean xs) {
		synchronized (this) {
			this.text = text;
			pos = 0;
			brCount = 0;
			this.xState = xs;
			if (xs) this.editable = false;
			layoutText();
		}
		repaint();
		if (panel != null && visible) {
			panel.fireComponentEvent(this, ComponentListener.TEXT_CHANGED, 0);
		}
	}

	public String getText() {
		return (xState == true) ? null : this.text;
	}

	public XString getXText() {
		return (xState == true) ? this.inXString : null;
	}

	public void setInputMode(int mode) {
		if (fepOn) return;
		if(!(mode == NUMBER || mode == ALPHA || mode == KANA))
			throw new IllegalArgumentException("Invalid input mode");
		this.inputMode = mode;
	}

	public void setEditable(boolean editable) {
		if (fepOn) return;
		if (xState == true) throw new com.ixvano.lang.IllegalStateException("XString is already contained");
		this.editable = editable;
		repaint();
	}

	public void setFont(Font font) {
		super.setFont(font);
		int rowheight = userFont.getHeight();
		int lcdHeight = Display.getHeight();
		int totalrows = (lcdHeight - 4) / rowheight;
		if (rows > totalrows) {
			rows = totalrows;
		}
		setDefaultHeight(rows * rowheight + 4);
		if (panel != null) {
			panel.layout();
		}
	}

	/**
	 * Takes the space available from the panel bounds minus its margins, or from the display minus
	 * 2. It clamps rows, width and height to that space, keeping at least one row, then re-wraps
	 * the text.
	 */
	synchronized void layout() {
		int d_width;
		int d_height;
		if (panel != null) {
			d_width = panel.right - panel.left + 1 - panel.x_margin * 2;
			d_height = panel.bottom - panel.top + 1 - panel.y_margin * 2;
		} else {
			d_width = Display.getWidth() - 2;
			d_height = Display.getHeight() - 2;
		}
		int rowheight = userFont.getHeight();


		int totalrows = (d_height - 4) / rowheight;
		if (rows > totalrows) {
			rows = totalrows;
		} else if (rows == 0) {
			rows = 1;
		}
		if (width > d_width) {
			width = d_width;
		}
		if (height > d_height) {
			height = d_height;
		}
		if (text != null) {
			layoutText();
		}
	}

	private void layoutText() {
		String str;
		// In password mode, lines are broken on a run of asterisks of the same length, so wrapping
		// matches what paint draws.
		if (this.mode == DISPLAY_PASSWORD) {
			int len = text.length();
			char[] c = new char[len];
			for (int j = 0; j < len; j++) {
				c[j] = '*';
			}
			str = new String(c);
		} else {
			str = text;
		}

		int maxwidth = width - 4;
		// Before the box has a usable width, brPos is left as it was.
		if (maxwidth <= 0) {
			return;
		}

		int start = 0;
		int len = str.length();
		brCount = 0;

		// Each pass wraps the segment up to the next newline or the end. If no character fits, one
		// character is forced so the loop always advances. A line ending at the newline skips past
		// it; e.g. "ab\ncd" fitting the width yields ends 2 and 5.
		for (; start < len;) {
			int count = len - start;
			int idx = str.indexOf('\n', start);
			if (idx >= 0) {
				count = idx - start;
			}
			int break_pos = userFont.getLineBreak(str, start, count,
					maxwidth);
			if (start == break_pos) {
				break_pos++;
			}
			if (brCount >= brPos.length) {
				// The array grows from 8 to 18 entries, then to 38, copying the ends found so far.
				int[] newBrPos = new int[(brCount + 1) * 2];
				System.arraycopy(brPos, 0, newBrPos, 0, brCount);
				brPos = newBrPos;
			}
			brPos[brCount++] = break_pos;
			start = break_pos;
			if (start == idx) {
				start++;
			}
		}
	}

	void paint(Graphics g) {
		int width = this.width;
		int height = this.height;

		g.setColor(bgcolor);
		g.fillRect(x, y, width, height);
		g.setColor(enabled ? color : Graphics.gray);
		g.setFont(userFont);
		if (focused && enabled && !scroll_mode) {
			g.setLineStyle(2, Graphics.LINE_STYLE_NORMAL);
			g.drawRect(x + 1, y + 1, width - 2, height - 2);
		} else {
			g.drawRect(x, y, width - 1, height - 1);
		}
		int lineheight = userFont.getHeight();
		int ascent = userFont.getAscent();
		String str;
		int len;
		int[] brPos;
		int brCount;
		// The text and the line-break data are read together under the lock so a concurrent layout
		// can't give text from one layout and breaks from another.
		synchronized (this) {
			str = this.text;
			len = str.length();
			brPos = this.brPos;
			brCount = this.brCount;
		}
		if (this.mode == DISPLAY_PASSWORD) {
			char[] c = new char[len];
			for (int j = 0; j < len; j++) {
				c[j] = '*';
			}
			str = new String(c);
		}
		int start = 0;
		// pos is the index of the first shown line, so drawing starts at the end of the line
		// before it.
		if (pos > 0) {
			start = brPos[pos - 1];
		}
		if (start < len - 1) {
			if (str.charAt(start) == '\n') {
				start++;
			}
		}
		int y = this.y + 2 + ascent;
		// Draws at most rows lines; e.g. 10 lines with pos 7 and rows 4 draws 3.
		int count = Math.min(brCount - pos, rows);
		for (int i = 0; i < count; i++) {
			int break_pos;
			break_pos = brPos[pos + i];
			g.drawString(str, start, break_pos - start, x + 2, y);
			y += lineheight;
			start = break_pos;
			if (start < len - 1) {
				if (str.charAt(start) == '\n') {
					start++;
				}
			}
		}
		// The scroll indicator is set only for a read-only box in scroll mode, showing whether
		// there are more lines than rows.
		if (!editable && scroll_mode) {
			Display.indicateScrollable((rows < brCount) ? true : false);
		}
	}

	boolean processEvent(int type, int param) {
		// A disabled or hidden box consumes no events.
		if (!enabled || !visible) return false;
		switch (type) {
			case Display.KEY_PRESSED_EVENT:
				if (param == Display.KEY_SELECT) {
					return true;
				} else if (scroll_mode) {
					if (param == Display.KEY_UP) {
						if (pos > 0) {
							pos--;
							repaint();
						}
						return true;
					} else if (param == Display.KEY_DOWN) {
						// pos stops at brCount - rows so the last page stays full.
						if (pos < brCount - rows) {
							pos++;
							repaint();
						}
						return true;
					}
				}
				break;

			case Display.KEY_RELEASED_EVENT:
				if (param == Display.KEY_SELECT) {
					if (editable) {
						// Display.lock is held for the whole edit, since edit blocks until the
						// input method reports a result.
						synchronized (Display.lock) {
							fepOn = true;
							Display.setSoftButtonLabels(Display.SOFT_BUTTON_LABEL_COMMIT, Display.SOFT_BUTTON_LABEL_CANCEL);
							int editResult = edit(TextBox.convertControlCode(text), mode, inputMode);
							byte[] editText = getEditedText();
							// Only a result of 0 replaces the text, decoding the edited bytes with
							// the platform default charset; pos is kept.
							if (editResult == 0) {
								text = new String(editText);
								layoutText();
							}
							if (panel != null) {
								if (Display.current_frame == panel) {
									((Frame)panel).impl.showSoftLabel();
								}
							}
							fepOn = false;
						}
						repaint();
						panel.fireComponentEvent(this,
												 ComponentListener.TEXT_CHANGED, 0);
					} else {
						if (rows < brCount) {
							// A read-only box enters or leaves scroll mode only when its text has
							// more lines than rows.
							scroll_mode = !scroll_mode;
							repaint();
						}
					}
					return true;
				} else if ((param == Display.KEY_UP || param == Display.KEY_DOWN)
						   && scroll_mode) {
					return true;
				}
				break;
		}
		// In scroll mode the box consumes every key event it receives, including keys it doesn't
		// use.
		return scroll_mode;
	}

	/**
	 * Replaces control characters below a space with spaces, keeping newlines and CR LF pairs;
	 * e.g. "a\tb\r\nc" becomes "a b\r\nc", while a lone CR becomes a space. Returns null for null.
	 */
	static String convertControlCode(String s) {
		if (s != null) {
			char[] str = s.toCharArray();
			for (int i = 0; i < str.length; i++) {
				if (str[i] < ' ' && str[i] != '\n') {
					if (i + 1 < str.length && str[i] == '\r' && str[i + 1] == '\n') {
						i++;
					} else {
						str[i] = ' ';
					}
				}
			}
			return new String(str);
		}
		return null;
	}
	private int edit(String text, int mode, int inputMode) {
		editText(text, mode, inputMode);
		// Blocks until the input method posts its result code.
		return EventHandler.waitForInputMethodEvent();
	}

	private static native void editText(String text, int mode, int inputMode);
	private static native byte [] getEditedText();

	static final int INPUT_METHOD_EVENT = 9;
}
