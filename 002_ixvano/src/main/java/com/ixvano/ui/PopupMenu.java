package com.ixvano.ui;

/**
 * The PopupMenu class is the option list popup internally used by ListBox.
 */
class PopupMenu extends Panel {
	/*
	 * variables
	 */
	ListBox listBox;
	Font userFont;
	
	/**
	 * Constructs the {@code PopupMenu} with a listBox it represents.
	 * @param listBox the owning listBox
	 * @param font the font used for the list items
	 */
	PopupMenu(final ListBox listBox, final Font font) {
		super(listBox.panel);
		this.listBox = listBox;
		x = listBox.x;
		y = listBox.y;
		width = listBox.width;
		this.userFont = font;
		final int lineheight = font.getHeight();
		final int screenheight = Display.getHeight();
		// The row count is cut so that the rows plus a 4-pixel frame fit on the screen. With a
		// 12-pixel line on a 100-pixel screen, rows becomes (100 - 4) / 12 = 8.
		if (listBox.rows * lineheight + 4 > screenheight) {
			listBox.rows = (screenheight - 4) / lineheight;
		}
		int h = listBox.rows * lineheight + 4;
		// The popup is moved up so its bottom stays above the last screen row.
		if (y + h > screenheight - 1) {
			y = screenheight - h - 1;
		}
		height = h;
		color = listBox.color;
		impl.setBorder(1);
	}
	
	void moveCursor(final int direction) {
		final int index = listBox.selectedIndex;
		if (index > 0 && direction < 0) {
			final int index2 = index - 1;
			// When the selection moves above the first shown row, the list scrolls and needs a
			// full repaint. Otherwise only the two affected items are redrawn.
			if (listBox.startRow > index2) {
				listBox.startRow = index2;
				needFullPaint = true;
			} else {
				needFullPaint = false;
			}
			listBox.selectIndex(index2);
			listBox.cursorPos = index2;
			repaint();
		}
		if (index < listBox.items.size() - 1 && direction > 0) {
			final int index2 = index + 1;
			final int row = listBox.rows;
			// With 5 rows starting at 0, moving to index 5 makes startRow 1.
			if (listBox.startRow + row <= index2) {
				listBox.startRow = index2 - row + 1;
				needFullPaint = true;
			} else {
				needFullPaint = false;
			}
			listBox.selectIndex(index2);
			listBox.cursorPos = index2;
			repaint();
		}
	}
	
	void paint(final Graphics g) {
		g.lock();
		g.setFont(userFont);
		if (needFullPaint) {
			super.paint(g);
			listBox.paintList(g, x + 2, y + 2, width); // assumes font set...
		} else {
			final int menuWidth = this.width;
			final int index = listBox.cursorPos; // current option
			// The previous cursor item is redrawn first, then the new one. The full-paint flag is
			// then reset for the next call.
			listBox.paintListItem(g, x + 2, y + 2, menuWidth, index, listBox.cursorPosPainted);
			listBox.paintListItem(g, x + 2, y + 2, menuWidth, index, index);
			needFullPaint = true;
		}
		g.unlock(false);
		Display.indicateScrollable(listBox.items.size() > listBox.rows);
	}
}
