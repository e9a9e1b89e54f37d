package com.ixvano.ui;

import com.ixvano.lang.XString;

/**
 * A clickable button component with a label.
 */

public final class Button extends AbstractButton {
	private String label;
	private int labelWidth;

	/** Constructs a button with no label string. */

	public Button() {
		this((String) null);
	}

	/**
	 * Constructs a button with the given label.
	 * 
	 * @param buttonLabel
	 *            the button label
	 */

	public Button(String buttonLabel) {
		super();
		setLabel(buttonLabel);
	}

	/**
	 * Constructs a button with the given label.
	 * 
	 * @param buttonLabel
	 *            the button label
	 */

	public Button(XString buttonLabel) {
		super();
		setLabel(buttonLabel);
	}

	/**
	 * Sets the button label and recomputes the default button size.
	 * 
	 * @param buttonLabel
	 *            the button label
	 */

	public void setLabel(String buttonLabel) {
		int newLabelWidth;
		int newWidth;
		int newHeight;

		// The label, its width and the default size change together under the lock so that paint
		// never sees a label paired with another label's width.
		synchronized (this) {
			// An empty label gets a fixed width of a quarter of the display and a height of the
			// font height plus 4, so an unlabelled button still has a visible, selectable area.
			if (buttonLabel == null || "".equals(buttonLabel)) {
				label = "";
				newLabelWidth = 0;
				newWidth = Display.getWidth() / 4;
				newHeight = userFont.getHeight() + 4;
			} else {
				label = buttonLabel;
				newLabelWidth = userFont.stringWidth(buttonLabel);
				// Adds 4 pixels of padding on each side; a label 40 pixels wide gives a default
				// width of 48.
				newWidth = userFont.stringWidth(buttonLabel) + 2 * 4;
				newHeight = userFont.getHeight() + 3 * 2;
			}
			labelWidth = newLabelWidth;
			setDefaultWidth(newWidth);
			setDefaultHeight(newHeight);
		}
		// Layout runs outside the lock, and only once the button belongs to a panel; before that,
		// sizing stops at the default.
		if (panel != null) {
			panel.layout();
		}
	}

	/**
	 * Sets the button label. This overloaded method interprets the label as an
	 * iMode XString. A null label is treated as an empty label.
	 * 
	 * @param label
	 *            the button label
	 * @see #setLabel(String)
	 */

	public void setLabel(XString label) {
		if (label == null) {
			setLabel("");
		} else {
			setLabel(UiPrivateXString.loadXStringValue(label));
		}
	}

	/**
	 * Set the font used to paint the button text.
	 * 
	 * @param userFont
	 *            The font to paint the button text in. Argument cannot be null.
	 */

	public void setFont(Font userFont) {
		super.setFont(userFont);
		// Re-applies the current label so the default size is measured again with the new font.
		setLabel(label);
	}

	/**
	 * paint Drawing of Button.
	 */
	void paint(Graphics g) {
		int buttonWidth;
		int buttonHeight;
		int labelWidth;
		String labelString;
		int baseline = userFont.getAscent();
		int fontHeight = userFont.getHeight();

		// Takes a snapshot under the same lock that setLabel uses, so the label and its measured
		// width stay consistent for this paint.
		synchronized (this) {
			buttonWidth = width;
			buttonHeight = height;
			labelWidth = this.labelWidth;
			labelString = label;
		}
		int labelColor;

		if (!enabled) {
			labelColor = Graphics.gray;
		} else {
			labelColor = color;
		}

		int labelSpace;
		// When the button is wider than the label plus 8 pixels of padding, the label is centred:
		// width 60 and label 40 give an inset of 6.
		if (buttonWidth > (labelWidth + 2 * 4)) {
			labelSpace = (buttonWidth - labelWidth - 2 * 4) / 2;
		} else {
			// Under 8 pixels there is no room for the padding, so no text is drawn; otherwise the
			// label is cut at the last break that fits in width minus 8.
			if (buttonWidth < 8) {
				labelString = "";
			} else if (buttonWidth - 8 < labelWidth) {
				labelString = labelString.substring(0, userFont
						.getLineBreak(labelString, 0, labelString.length(),
								buttonWidth - 8));
			}
			labelSpace = 4;
		}
		// Baseline that centres the font vertically: y 10, height 20 and font height 12 give 10 +
		// 4 + ascent.
		baseline = y + ((buttonHeight - fontHeight) / 2) + baseline;

		if (pressed) {
			g.setColor(labelColor);
			g.roundRect(x, y, buttonWidth, buttonHeight, 4 , true);
			g.setColor(bgcolor);
		} else {
			// The fill is skipped when it would repaint the panel's own background colour.
			if (bgcolor != panel.bgcolor) {
				g.setColor(bgcolor);
				g.roundRect(x, y, buttonWidth, buttonHeight, 4, true);
			}
			g.setColor(labelColor);
			if (focused && enabled) {
				g.setLineStyle(2, Graphics.LINE_STYLE_NORMAL);
				g.roundRect(x + 1, y + 1, buttonWidth - 2, buttonHeight - 2, 4, false);
			} else {
				g.setLineStyle(1, Graphics.LINE_STYLE_NORMAL);
				g.roundRect(x, y, buttonWidth - 1, buttonHeight - 1, 4, false);
			}
		}
		g.setFont(userFont);
		g.drawString(labelString, x + labelSpace, baseline);
	}
}
