/*
 * Owns the Graphics a Frame draws into and drives its painting. The constructor copies the
 * parent's Graphics for a child frame, or creates a new one otherwise. paint() locks, resets and
 * clips that Graphics to the frame's bounds, fills the background, lets the Frame draw itself,
 * then unlocks. enable() and disable() toggle the Graphics and call shown() or hidden().
 */
package com.ixvano.ui;

class FrameImpl {
    Frame frame;
    Graphics graphics;

    FrameImpl(Frame frame) {
	this.frame = frame;
	Frame parent = frame.parent;
	if (parent != null) {
	    // The parent's impl must already exist, since its Graphics is copied here.
	    this.graphics = Graphics.create(parent.impl.graphics);
	} else {
	    this.graphics = Graphics.create(frame);
	}
    }

    int getLogicalHeight() {
	return frame.height;
    }

    int getBackground() {
	return frame.bgcolor;
    }

    void setBorder(int border) {
	frame.border = border;
	// A solid border insets the drawable area by two dots per side; a 240-wide frame gets right =
	// 237.
	if (border == Frame.BORDER_SOLID) {
	    frame.border_width = 2;
	    frame.left = 2;
	    frame.top = 2;
	    frame.right = frame.width - 3;
	    frame.bottom = frame.height - 3;
	}
    }
  
    void paint() {
        Graphics graphics = this.graphics;
        graphics.lock();
        graphics.reset();
	graphics.setOrigin(0, 0);
	graphics.setClip(frame.x, frame.y, frame.width, frame.height);
        update(this.graphics);
	// Passing true flushes the drawing to the screen.
	graphics.unlock(true);
    }

    void update(Graphics g) {
        g.setColor(frame.bgcolor);
	g.fillRect(frame.x, frame.y, frame.width, frame.height);
	frame.paint(g);
    }

    void showSoftLabel() {
	Display.setSoftButtonLabels(frame.softLabel1, frame.softLabel2);
    }

    void enable() {
	graphics.setEnabled(true);
	shown();
    }

    void disable() {
	// hidden() is called when the current frame's Graphics is not sub-graphics, or when this frame
	// is a Panel.
	if (!(Display.current_frame.impl.graphics.isSubGraphics()) || (frame instanceof Panel)) {
	    hidden();
	}
	graphics.setEnabled(false);
    }

    void shown() {
	showSoftLabel();
	Display.indicateScrollable(false);
	graphics.setColor(frame.bgcolor);
	graphics.fillRect(frame.x, frame.y, frame.width, frame.height);
	frame.setCurrent();
    }

    void hidden() {
    }

    void disabled() {
    }
}
