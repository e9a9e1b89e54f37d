/*
 * Backs a Panel on screen: it holds the scrollable logical height, fills the background before a
 * full repaint, and reacts when the panel is shown, hidden or disabled. On show it notifies
 * tickers and presenters, lights the scroll indicator while a focused ListBox is selecting, and
 * matches the focus to the application's active state.
 */
package com.ixvano.ui;

class PanelImpl extends FrameImpl {
	
	Panel panel;
	int logicalHeight;
		
	PanelImpl(final Panel panel) {
		super(panel);
		this.panel = panel;
	}
	
	int getLogicalHeight() {
		// Zero falls back to frame height minus title height, e.g. 200 - 13 = 187.
		return logicalHeight == 0 ? (frame.height - panel.y0) : logicalHeight;
	}
		
	void update(final Graphics g) {
		// if full paint, fill background:
		if (panel.needFullPaint) {
			g.setColor(frame.bgcolor);
			g.fillRect(frame.x, frame.y, frame.width, frame.height);
		}
		frame.paint(g);
	}

	void shown() {
		showSoftLabel();

		boolean canScroll = panel.canScroll;
		final int count = panel.num_components;
		final Component[] components = panel.components;
		for (int i = 0; i < count; i++) {
			final Component component = components[i];
			if (component instanceof Ticker) {
				((Ticker)component).shown();
			} else if (component instanceof ListBox) {
				final ListBox lb = (ListBox)component;
				if (lb.focused) {
					if (lb.selecting) {
						canScroll = true;
					}
				}
			} else if (component instanceof VisualPresenter) {
				((VisualPresenter)component).shown();
			}
		}
		final boolean active = IApplication.isActive();
		// An inactive application gets no scroll indicator, and its focused component is unfocused
		// below.
		if (!active) canScroll = false;
		Display.indicateScrollable(canScroll);
		final Component comp = panel.getFocusedComponent();
		if (comp != null) {
			comp.setFocused(active);
		}
		// Makes the next paint redraw the frame and title too.
		panel.needFullPaint = true;
		panel.repaint();
	}
	
	void hidden() {
		// notify presenters and tickers that the panel is hidden
		final int count = panel.num_components;
		final Component[] components = panel.components;
		final Frame curr = Display.current_frame;
		for (int i = 0; i < count; i++) {
			final Component component = components[i];
			// Tickers are notified only when the current frame's graphics is not a sub-graphics.
			if (component instanceof VisualPresenter) {
				((VisualPresenter)component).hidden();
			} else if (component instanceof Ticker
				&& !curr.impl.graphics.isSubGraphics()) {
				((Ticker)component).hidden();
			}
		}
	}
	
	void disabled() {
		final Component comp = panel.getFocusedComponent();
		if (comp != null) {
			comp.setFocused(false);
			comp.repaint();
		}
	}
}
