package com.ixvano.ui;

/**
 * Base class for components placed on a Panel.
 */

public abstract class Component {
	private static int defaultColor = Graphics.black;

	private static int defaultBackground = Graphics.white;

	Panel panel;

	Font userFont;

	boolean visible;

	boolean enabled;

    boolean focused;

	int x;

	int y;

    int color;

    int bgcolor;

    boolean explicitSize = false;
	int width;

	int height;

	/**
	 * Default constructor.
	 */

	public Component() {
        this.userFont = Font.getDefaultFont();
		this.visible = true;
        this.enabled = true;
        this.color = defaultColor;
        this.bgcolor = defaultBackground;
	}

	/**
	 * Gets the height of the component.
	 * 
	 * @return the height
	 */

	public final int getHeight() {
		return height;
	}

    void setDefaultHeight(int h) {
        // After setSize has been called, default sizes from labels or fonts are ignored for good.
        if (explicitSize) {
            return;
        }
        // An AnchorButton keeps its full default height and is never clamped to the panel.
        if ((this instanceof AnchorButton)) {
            height = h;
            return;
        }
    	if (panel != null)
        {
            // Clamps to the panel's inner height: bottom and top are inclusive, so a panel from 0
            // to 99 with margin 5 gives 90.
            int maxHeight =  panel.bottom - panel.top + 1 - 2 * panel.y_margin;

            if (maxHeight < h) {
                h = maxHeight;
            }
        }
    	else
    	{
            // With no panel, the bound is the display height minus 2.
            int maxHeight =  Display.getHeight() - 2;

            if (maxHeight < h) {
                h = maxHeight;
            }
    	}
        height = h;
    }

	/**
	 * Gets the width of the component.
	 * 
	 * @return the width
	 */

	public final int getWidth() {
		return width;
	}

    void setDefaultWidth(int w) {
        if (explicitSize) {
            return;
        }
    	if (panel != null) {
    		// Same clamping as the height, using the horizontal extent and margins.
    		int maxWidth =  panel.right - panel.left + 1 -  2 * panel.x_margin;
 
    		if (maxWidth < w) {
    			w = maxWidth;
    		}
    	}
    	else
    	{
    		int maxWidth =  Display.getWidth() - 2;

    		if (maxWidth < w) {
    			w = maxWidth;
    		}
    	}
        width = w;
    }

	/**
	 * Gets the x-coordinate of the left side of the component in the panel.
	 * 
	 * @return the x-coordinate
	 */

	public int getX() {
		return x;
	}

	/**
	 * Gets the y-coordinate of the top side of the component in the panel.
	 * 
	 * @return the y-coordinate
	 */

	public int getY() {
		return y;
	}

	/**
	 * Sets the background color of the component.
	 * 
	 * @param color
	 *            the new background color in RGB format
	 * @see Graphics#validColor
	 */

	public void setBackground(int color) {
        if (!Graphics.validColor(color)) {
            throw new IllegalArgumentException("Invalid color");
        }
        this.bgcolor = color;
        repaint();
	}

	/**
	 * Sets the primary color of the component. Normally sets the text color.
	 * 
	 * @param color
	 *            the new primary color in RGB format
	 * @see Graphics#validColor
	 */

	public void setForeground(int color) {
		if (!Graphics.validColor(color)) {
			throw new IllegalArgumentException("Invalid color");
		}
		this.color = color;
		repaint();
	}

	/**
	 * Sets the position of the component in the panel.
	 * 
	 * @param x
	 *            the x-coordinate of the left side of the component
	 * @param y
	 *            the y-coordinate of the top side of the component
	 */

	public void setLocation(int x, int y) {
		if (this.x != x || this.y != y) {
			this.x = x;
			this.y = y;
			if (panel != null) {
				panel.layout();
			}
		}
	}

    /**
     * Sets the size of the component.
     * 
     * @param width
     *            the width of the component
     * @param height
     *            the height of the component
     */
    public void setSize(int width, int height) {
        if ((width < 0) || (height < 0)) {
            throw new IllegalArgumentException(
                    "Width or height is negative");
        }
        // Setting the size with the current values still marks it explicit, although no layout
        // runs.
        explicitSize = true;
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (panel != null) {
                panel.layout();
            }
        }
    }

	/**
	 * Sets the visibility of the component. Default is “visible”.
	 * 
	 * @param visible
	 *            the new visibility
	 */

	public void setVisible(boolean visible) {
		this.visible = visible;
        if (panel != null)
        {
            // Focus follows visibility: hiding drops the focus flag, and showing gets it back only
            // if the panel still names this as its focused component.
            if (focused)
            {
                if (!visible)
                {
                    focused = false;
                }
            }
            else
            {
                if (visible && this == panel.getFocusedComponent())
                {
                    focused = true;
                }
            }
            // With no layout manager, the whole panel repaints, so the area the component leaves
            // is also redrawn.
            if (panel.layoutManager == null)
            {
                panel.repaint();
            }
            else
            {
                repaint();
            }
        }
	}

	/**
	 * Sets the font to use for this component.
	 * 
	 * @param font
	 *            The font to use for this component.
	 */

	public void setFont(Font font) {
		if (font != null) {
			this.userFont = font;
		} else {
			throw new NullPointerException();
		}
	}

	/**package method*/
	void repaint() {
		// Repaints are queued only while the owning panel is the frame on screen.
		if ((panel != null) && (panel == Display.current_frame)) {
			panel.screenUpdater._notify(this, false);
		}
	}

	/**package method*/
	void paintIfVisible(Graphics g) {
		if (this.visible) {
			g.setColor(this.color);
			paint(g);
		}
	}

	/**package method*/
	void repaintIfVisible(Graphics g) {
		if (this.visible) {
			g.setColor(this.color);
			repaint();
		}
	}

	/**package method*/
	void paint(Graphics g) {
	}

	/**package method*/
	void update(Graphics g) {
		// Clears the component's rectangle to the panel background first, so a hidden component
		// leaves an empty area.
		g.setColor(panel.bgcolor);
		g.fillRect(x, y, width, height);
		g.setColor(color);
		paintIfVisible(g);
	}

	/**
	 * Intersects the component with the panel's scrolled content area in panel-relative
	 * coordinates and sets the clip in screen coordinates; returns false when nothing is visible.
	 */
	boolean setupClipping(Graphics g) {
		if (panel == null) {
			return false;
		}
		int adjustLeft = 0;
		int adjustTop = 0;
		int right = panel.right - panel.left;
		int bottom = panel.bottom - panel.top;
		int compX = x - panel.xpos;
		int compY = y - panel.ypos;
		int compRight = width;
		int compBottom = height;

		if (adjustLeft < compX) {
			adjustLeft = compX;
		}
		if (adjustTop < compY) {
			adjustTop = compY;
		}
		if (right > (compX + compRight) - 1) {
			right = (compX + compRight) - 1;
		}
		if (bottom > (compY + compBottom) - 1) {
			bottom = (compY + compBottom) - 1;
		}
		// Strict comparisons mean an overlap only one pixel wide or high is treated as invisible.
		if ((right > adjustLeft) && (bottom > adjustTop)) {
			g.setClipInternal(panel.x + panel.left + adjustLeft, panel.y
					+ panel.top + adjustTop, (right - adjustLeft) + 1,
					(bottom - adjustTop) + 1);
			return true;
		}
		return false;
	}

	/**package method*/
	void paint() {
		Graphics g = panel.impl.graphics;

		if (setupClipping(g)) {
			g.reset();
			g.setOrigin(panel.x + panel.left - panel.xpos, panel.y + panel.top
					- panel.ypos);
			update(g);
		}
	}

	/**package method*/
	void addedTo(Panel panel) {
		// A component can belong to one panel only and is never detached here.
		if (this.panel != null) {
			throw new UIException(UIException.ILLEGAL_STATE,
					"Component already added to other Panel");
		} else {
			this.panel = panel;
			return;
		}
	}

	/**package method*/
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
        if (panel != null)
        {
            if (focused)
            {
                if (!enabled)
                {
                    focused = false;
                }
            }
            else
            {
                if (enabled && this == panel.getFocusedComponent())
                {
                    focused = true;
                }
            }
            repaint();
        }
	}

	/**package method*/
	boolean canTakeFocus() {
		boolean flg = (this instanceof Interactable) && (enabled && visible);
	    // Without a layout manager, a component scrolled out horizontally cannot take focus.
	    if(flg && panel != null && panel.layoutManager == null)
	    {
	    	flg = isInPanel();
	    }
		return flg;
	}

	/** Checks whether the component overlaps the panel's visible area horizontally. */
	private boolean isInPanel() {
		boolean flg = false;
		if(this.panel != null)
		{
			int adjustLeft = 0;
			int right = this.panel.right - this.panel.left;
			int compX = x - panel.xpos;
			int compRight = width;

			if (adjustLeft < compX) {
				adjustLeft = compX;
			}
			if (right > (compX + compRight) - 1) {
				right = (compX + compRight) - 1;
			}
			if (right > adjustLeft) {
				flg = true;
			}
		}
		return flg;
	}

	boolean processEvent(int type, int param) {
		return false;
	}

	void layout()
	{
 		int compWidth = width;
		int compHeight = height;
		// Shrinks the component to fit the panel's inner area but never enlarges it.
		int	pwidth = panel.right - panel.left + 1 - panel.x_margin * 2;
		int	pheight = panel.bottom - panel.top + 1 - panel.y_margin * 2;

		if (compWidth > pwidth)
		{
			width = pwidth;
		}

		if(compHeight > pheight)
		{
			height = pheight;
		}
	}

	void setFocused(boolean focused)
	{
		this.focused = focused;
	}

	void requestFocus()
	{
		if (!IApplication.isActive()) {
			return;
		}
        if (panel != null)
        {
        	// Focus needs a focus manager; the panel is scrolled to the component only when it can
        	// really hold focus.
        	if (panel.focusManager == null)
        	{
            	throw new UIException(UIException.ILLEGAL_STATE, "Focus manager is null");
        	}
        	else
        	{
        		panel.setFocus(this);
        		if (this.canTakeFocus())
        		{
        			this.panel.ensureVisible(this);
        		}
        	}
        }
	}
}
