package com.ixvano.ui;

/**
 * Object representing an application screen interface.
 */
public abstract class Frame {
    /**
     * A command on Soft Key 1.
     */
    public static final int SOFT_KEY_1 = 0;

    /**
     * A command on Soft Key 2.
     */
    public static final int SOFT_KEY_2 = 1;

    static final int defaultBackground = Graphics.white;
    int bgcolor = defaultBackground;
    static final int defaultForeground = Graphics.black;
    int color = defaultForeground;

    int x, y, width, height;
    int left, top, right, bottom;
    int border_width = 0;
    static final int BORDER_SOLID = 1;
    int border = 0;
    Frame parent;
    String softLabel1;
    String softLabel2;
    boolean softLabelShown = false;
    FrameImpl impl;
    ScreenUpdater screenUpdater;

    /**
     * Creates a new object.
     */
    public Frame() {
        // A top-level frame has no parent, so FrameImpl creates a fresh Graphics for it instead of
        // copying a parent's.
        this(null);
    }

    Frame(Frame parent) {
        // The impl is created last because FrameImpl's constructor reads parent, which must be
        // assigned first.
        this.screenUpdater = ScreenUpdater.getInstance();
        this.parent = parent;
        width = Display.getWidth();
        height = Display.getHeight();
        // The bounds are inclusive: on a 240-dot wide display right is 239. setBorder narrows them
        // for a solid border.
        right = width - 1;
        bottom = height - 1;
        impl = createImpl(this);
    }

    /**
     * Canvas is tested before Panel. A frame that is neither gets a plain FrameImpl.
     */
    static FrameImpl createImpl(Frame frame) {
        if (frame instanceof Canvas) {
            return new CanvasImpl((Canvas)frame);
        }
        if (frame instanceof Panel) {
            return new PanelImpl((Panel)frame);
        }
        return new FrameImpl(frame);
    }

    /**
     * Obtains the height of the logical screen.
     * @return height of logical screen (dots) (H)
     */
    public int getHeight() {
	// This goes through impl, unlike getWidth, so an impl subclass can override getLogicalHeight.
	return impl.getLogicalHeight();
    }

    /**
     * Obtains the width of the logical screen.
     * @return Returns the width of the logical screen (dots) (W).
     */
    public final int getWidth() {
	return width;
    }

    /**
     * Sets the background color of the object.
     * @param bgcolor The color number
     */
    public void setBackground(int bgcolor) {
	// An invalid color number throws and leaves bgcolor unchanged.
	if (!Graphics.validColor(bgcolor))
	    throw new IllegalArgumentException("Invalid color");
	this.bgcolor = bgcolor;
    }

    /**
     * Set the character strings that the displayed Soft Label will contain.
     * 
     * @param key The location of the soft key. This can be either SOFT_KEY_1 or SOFT_KEY_2.
     * @param label The label to display. null is allowed.
     */
    public void setSoftLabel(int key, String label) {
	switch (key) {
	case SOFT_KEY_1:
	    // Control characters are replaced before the label is stored. A null label stays null.
	    softLabel1 = convertAllControlCode(label);
	    break;
	case SOFT_KEY_2:
	    softLabel2 = convertAllControlCode(label);
	    break;
	default:
	    throw new IllegalArgumentException("Invalid soft key " + key);
	}
	// Only the current frame pushes labels at once. Other frames show theirs when shown() calls
	// showSoftLabel.
	if (Display.current_frame == this) {
	    Display.setSoftButtonLabels(softLabel1, softLabel2);
	}
    }

    /**
     * Tells the Frame to process an event.
     * Frame itself does nothing here.
     *
     * @param type The type of event
     * @param param The event-dependent data
     */
    void processEvent(int type, int param) {}

    /**
     * Requests a repaint of this Frame if it is the current Frame.
     */
    void repaint() {
	// A repaint for a frame that is not current is dropped, not queued.
	if (Display.current_frame == this) {
	    screenUpdater._notify(this, false);
	}
    }

    /**
     * Requests a full update of this Frame if it is the current Frame.
     */
    void setCurrent() {
	if (Display.current_frame == this) {
	    screenUpdater._notify(this, true);
	}
    }

    /**
     * Draws the border, if one is set.
     *
     * @param graphics Graphics
     */
    void paint(Graphics graphics) {
	int x = this.x;
	int y = this.y;
	int width = this.width;
	int height = this.height;
	// Only BORDER_SOLID draws anything. With border 0 this paints nothing.
	if (border == BORDER_SOLID) {
	    graphics.setColor(color);
	    graphics.setLineStyle(2, Graphics.LINE_STYLE_NORMAL);
	    // The 2-dot line is inset by one dot on each side: for width 240 the rectangle is 238
	    // wide.
	    graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
	}
    }

    /**
     * Every char below 32 becomes a space, so "A\nB" becomes "A B". Length is kept and null
     * returns null.
     */
    static String convertAllControlCode(String s) {
	String newstr = null;
	if (s != null) {
	    char[] ca = s.toCharArray();
	    for (int i = 0; i < ca.length; i++) {
		if (ca[i] < 32) {
		    ca[i] = 32;
		}
	    }
	    newstr = new String(ca);
	}
	return newstr;
    }
}
