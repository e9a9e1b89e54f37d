package com.ixvano.ui;

/**
 * The Panel class is a class for defining a Panel.
 * <p>
 * The Panel class extends the Frame class and provides methods to simplify
 * the lay out and the operation of the Component.
 * <p>
 */
public class Panel extends Frame {
	/*
	 * constants
	 */
	private static final int TITLE_COLOR = Graphics.silver;
	private static final int SCROLL_HEIGHT = Font.defaultHeight;
	
	/*
	 * variables
	 */
	private String title;
	private ComponentListener componentListener;
	private SoftKeyListener softKeyListener;
	private KeyListener keyListener;
	Component[] components;
	int num_components;
	int x_margin = 1, y_margin = 1;
	int xpos, ypos; // virtual scrollable area
	int y0; // title height
	boolean needFullPaint = true;
	boolean canScroll = false;
	FocusManager focusManager;
	AbstractLayout layoutManager;
	Font initFont;
	
	/**
	 * Constructs the {@code Panel}.
	 */
	public Panel() {
		this(null);
	}
	
	/**
	 * Constructs a {@code Panel} with the given parent frame.
	 * @param parent the parent frame, or null
	 */
	Panel(final Frame parent) {
		super(parent);
		// Start with room for four components; add() grows the array on demand.
		components = new Component[4];
		AbstractLayout dflt = new DefaultLayout();
		layoutManager = dflt;
		// The layout needs a back reference to this Panel before any component is added.
		dflt.setPanel(this);
		focusManager = new DefaultFocus(this);
		initFont = Font.getDefaultFont();
	}

	/**
	 * Sets title of Panel.<br>
	 * Specify null for title to delete the title. If title is set, 
	 * it is rendered centered at the top of the Panel area on a silver
	 * background with the default font.
	 * @param title  title to set. If 'null', the title is not displayed
	 */
	public void setTitle(final String title) {
		this.title = title;
		if (title != null) {
			// The title row is one font line plus one pixel of separation, so the view area begins
			// below it.
			y0 = initFont.getHeight() + 1;
			needFullPaint = true;
		} else {
			y0 = 0;
		}
		// top moves with the title height, so the view height and the visibility tests change and
		// the layout must run again.
		top = border_width + y0;
		layout();
	}

	/**
	 * The view height counts both edge rows, so top = 10 and bottom = 109 give 100 rows.
	 */
	int getViewHeight() {
		return bottom - top + 1;
	}
	
	/**
	 * Sets the background color of Panel.
	 * <p>
	 * Area except for Component of this Panel is filled with the specified color.
	 * @param color RGB value in 0xrrggbb format
	 */
	public void setBackground(final int color) {
		super.setBackground(color);
		// Only if the current frame
		if (Display.current_frame == this) {
			repaint();
		}
	}
	
	/**
	 * Adds the specified Component to the end of this Panel.
	 * If no component has the focus yet, the added Component takes it when it
	 * can take focus and is an AnchorButton or fully visible.
	 * @param component the Component to be added
	 */
	public void add(final Component component) {
		// The component is told its new parent before it is stored, so a failure there leaves the
		// array unchanged.
		component.addedTo(this);
		synchronized(this) {
			Component[] vector = components;
			final int size = num_components;
			final int cap = vector.length;
			if (size >= cap) {
				// The array grows to (size + 1) * 2, so a full array of 4 becomes 10.
				final Component[] new_vector = new Component[(size + 1) * 2];
				System.arraycopy(vector, 0, new_vector, 0, vector.length);
				vector = components = new_vector;
			}
			vector[size] = component;
			num_components = size + 1;
		}
		if (layoutManager != null) {
			layoutManager.addComponent(component);
		}
		// Geometry is only final after layout, so the visibility test for the focus below has to
		// come after this call.
		layout(); // fixup definitive geometry
		// Only the first suitable component gets focus; later ones never take it away.
		if (getFocusedIndex() == -1) {
			if (component.canTakeFocus()) {
				if ((component instanceof AnchorButton)
						|| getVisibility(component) == ATTR_FULLY_VISIBLE) {
					setFocus(component);
				}
			}
		}
	}
	
	private static final int ATTR_FULLY_VISIBLE = 0;
	private static final int ATTR_PARTLY_VISIBLE = 1;
	private static final int ATTR_PARTLY_VISIBLE_TOP = 2;
	private static final int ATTR_INVISIBLE = 3;
	private static final int ATTR_INVISIBLE_TOP = -1;

	/**
	 * Classifies the component against the window ypos .. ypos + viewHeight - 1. With ypos = 0 and
	 * height 100, y = 90 and h = 20 gives PARTLY_VISIBLE, and y = -5 and h = 10 gives
	 * PARTLY_VISIBLE_TOP.
	 */
	private int getVisibility(final Component component) {
		final int height = getViewHeight();
		final int y = component.y;
		final int h = component.height;
		final boolean top = y >= ypos;
		final boolean bot = y <= ypos + height - 1;
		final boolean top_bot = y + h - 1 >= ypos;
		final boolean bot_top = y + h - 1 <= ypos + height - 1;
		if (top) {
			if (bot_top) {
				return ATTR_FULLY_VISIBLE;
			} else if (bot) {
				return ATTR_PARTLY_VISIBLE; // must scroll down
			}
		} else { // !top
			// For a component that starts above ypos, ATTR_INVISIBLE means it also extends past
			// the bottom edge, so it is larger than the view.
			if (!bot_top) {
				return ATTR_INVISIBLE;
			} else if (top_bot) {
				return ATTR_PARTLY_VISIBLE_TOP; // must scroll up
			}
		}
		// This covers a component lying wholly above or wholly below the view.
		return ATTR_INVISIBLE_TOP;
	}
	
	/**
	 * Set ComponentListener. The specified ComponentListener will be notified
	 * of actions on the components in this Panel.<br>
	 * Only one ComponentListener can be set to a Panel, and the previous
	 * ComponentListener will be replaced, if any.
	 * @param listener ComponentListener to set. Specify 'null' to delete the listener
	 */
	public void setComponentListener(final ComponentListener listener) {
		componentListener = listener;
	}

	/**
	 * Set SoftKeyListener. The SoftKeyListener will be notified of SoftKey events.<br>
	 * Only one SoftKeyListener can be set to a Panel object, and the previous 
	 * SoftKeyListener will be replaced, if any.
	 * @param listener SoftKeyListener to set. Specify 'null' to delete the listener
	 */
	public void setSoftKeyListener(final SoftKeyListener listener) {
		softKeyListener = listener;
	}

	/**
	 * Set KeyListener. The KeyListener will be notified of key events which 
	 * are not handled by the focused Component.<br>
	 * Only one KeyListener can be set to a Panel, and the previous KeyListener
	 * is replaced, if any.
	 * @param listener KeyListener to set. Specify 'null' to delete the listener
	 */
	public void setKeyListener(final KeyListener listener) {
		keyListener = listener;
	}

	/**
	 * Sets the focus manager. Only the focus manager of this Panel is accepted.
	 * Does nothing while the application is not active.
	 * @param manager focus manager to set
	 * @throws IllegalArgumentException thrown if a different FocusManager from the default FocusManager has specified
	 * @throws NullPointerException thrown if the null value is specified
	 */
	public void setFocusManager(final FocusManager manager) {
		// When the application is inactive the call returns at once, before the null check, so no
		// exception is thrown.
		if (!IApplication.isActive()) return;
		if (manager == null) {
			throw new NullPointerException();
		} else if (manager != focusManager) {
			throw new IllegalArgumentException("Unknown focus manager");
		}
	}

	/**
	 * Returns the default focus manager.
	 * @return Focus manager set to this Panel
	 */
	public FocusManager getFocusManager() {
		return focusManager;
	}

	/**
	 * Sets new layout manager and lays out the Panel again.<br>
	 * If 'null' is specified as the parameter, the layout manager set to this Panel is removed.
	 * @param manager  layout manager to set
	 * @throws IllegalArgumentException thrown if the layout manager is of an unknown kind
	 */
	public void setLayoutManager(final LayoutManager manager) {
		if (manager != null) {
			if (!(manager instanceof AbstractLayout)) {
				throw new IllegalArgumentException("Unknown layout manager");
			}
			((AbstractLayout)manager).setPanel(this);
		}
		// A null manager removes the layout; layout() then falls back to stacking the components
		// by their own geometry.
		layoutManager = (AbstractLayout)manager;
		layout();
	}

	/**
	 * Sets the label of a SoftKey. The Panel is laid out again when the
	 * SoftKey label area is shown or hidden by this call.
	 * @param key the SoftKey to set
	 * @param label the label string or null
	 */
	public void setSoftLabel(final int key, final String label) {
		final boolean last = softLabelShown;
		super.setSoftLabel(key, label);
		// Showing or hiding the soft label area changes the available height, so the layout is
		// redone only on that change.
		if (softLabelShown != last) {
			layout();
		}
	}


	/**
	 * Returns the height of the scrollable area of the Panel.<br>
	 * The value is never smaller than the display height minus the title height.
	 * @return height of the scrollable area
	 */
	public final int getHeight() {
		// This is never less than the display height minus the title row.
		return impl.getLogicalHeight() < Display.getHeight() - y0 
			? Display.getHeight() - y0 : impl.getLogicalHeight();
	}
	
	/*
	 * for PanelImpl
	 */
	void setLogicalHeight(final int height) {
		((PanelImpl)impl).logicalHeight = height;
	}
	
	/**
	 * Without a layout manager, the logical height is the lowest component bottom. A
	 * non-AnchorButton focus is shown focused only while it is fully visible.
	 */
	void layout() {
		if (layoutManager == null) {
			final int count = num_components;
			int max_y = 0;
			final Component[] v = components;
			for (int i = 0; i < count; i++) {
				final Component component = v[i];
				component.layout();
				final int bot = component.y + component.height;
				if (bot > max_y) max_y = bot;
			}
			((PanelImpl)impl).logicalHeight = max_y;
		} else {
			layoutManager.layout();
		}
		final Component comp = getFocusedComponent();
		if (comp != null && comp.canTakeFocus()) {
			if ((comp instanceof AnchorButton)
					|| getVisibility(comp) == ATTR_FULLY_VISIBLE) {
				comp.setFocused(true);
			} else {
				comp.setFocused(false);
			}
		}
		if (Display.current_frame == this) {
			repaint();
		}
	}

	private int getFocusedIndex() {
		if (focusManager instanceof DefaultFocus) {
			return ((DefaultFocus)focusManager).getFocusedIndex();
		}
		return -1;
	}
	
	synchronized Component getFocusedComponent() {
		final int index = getFocusedIndex();
		// Relies on DefaultFocus keeping its index within num_components.
		return index >= 0 ? components[index] : null;
	}
	
	void setFocus(final Component component) {
		if (focusManager instanceof DefaultFocus) {
			final DefaultFocus fm = (DefaultFocus)focusManager;
			if (component.canTakeFocus()) {
				final int index = getComponentIndex(component);
				if (index != -1) {
					fm.setFocus(index);
				}
			}
		}
	}

	/**
	 * When scrolling up, the component is placed at the top of the view; when scrolling down, its
	 * bottom plus one pixel is placed at the view's bottom edge.
	 */
	void ensureVisible(final Component component) {
		if (getVisibility(component) == ATTR_FULLY_VISIBLE) {
			return;
		}
		if (component.y < ypos) {
			ypos = component.y - top + y0 - 1;
			if (ypos < 0) {
				ypos = 0;
			}
			repaint();
		} else {
			ypos = component.y + component.height + 1 - getViewHeight();
			repaint();
		}
	}
	
	Component getComponent(final int i) {
		return components[i];
	}
	
	synchronized int getComponentIndex(final Component component) {
		final int size = num_components;
		final Component[] vector = components;
		for (int i = 0; i < size; i++) {
			if (vector[i] == component) {
				return i;
			}
		}
		return -1;
	}
	
	void fireKeyEvent(final int type, final int keyCode) {
		if (keyListener != null && Display.getCurrent() == this) {
			if (type == Display.KEY_PRESSED_EVENT) {
				keyListener.keyPressed(this, keyCode);
			} else {
				keyListener.keyReleased(this, keyCode);
			}
		}
	}
	
	void fireSoftKeyEvent(final int type, final int keyCode) {
		if (softKeyListener != null && Display.getCurrent() == this) {
			final int softnum =
				keyCode == Display.KEY_SOFT1 ? SOFT_KEY_1 : SOFT_KEY_2;
			if (type == Display.KEY_PRESSED_EVENT) {
				softKeyListener.softKeyPressed(softnum);
			} else {
				softKeyListener.softKeyReleased(softnum);
			}
		}
	}
	
	/*
	 * true if the component lies outside the visible area
	 */
	boolean offScreen(final Component component) {
		// A component is off screen when it lies wholly outside the view in x or in y.
		return 
			component.width <= xpos - component.x
			|| component.height <= ypos - component.y
			|| component.x >= xpos + width
			|| component.y >= ypos + getViewHeight();
	}

	/*
	 * virtual window paint
	 */
	void paint(final Graphics g) {
		g.lock();
		// 1. setup
		final int ox = x;
		final int oy = y;
		final int xpos = this.xpos;
		final int ypos = this.ypos;
		final int width = this.width;
		final int height = this.height;
		final int left = this.left;
		final int top = this.top;
		final int right = this.right;
		final int bottom = this.bottom;
		// The frame and title are drawn only after a full-paint request. The component area below
		// is cleared and redrawn on every call.
		if (needFullPaint) {
			g.clearClip();
			g.reset();
			super.paint(g);
			g.clearClip();
			g.reset();
			final String title = this.title;
			if (title != null) {
				final int u = border_width;
				final int rowWidth = right - left + 1;
				final int rowHeight = y0;
				g.setOrigin(ox, oy);
				g.setClip(left, u, rowWidth, rowHeight);
				g.setColor(TITLE_COLOR);
				g.fillRect(left, u, rowWidth, initFont.getHeight());
				g.setColor(Graphics.black);
				// The title is centred across the panel width but never starts left of the left
				// edge.
				int tx = (width - initFont.stringWidth(title))/2;
				if (tx < left) tx = left;
				g.setFont(initFont);
				g.drawString(title, tx, initFont.getAscent() + u);
			}
			needFullPaint = false;
		}
		g.setClipInternal(ox + left, oy + top,
				right - left + 1, bottom - top + 1);
		g.setColor(bgcolor);
		g.fillRect(ox + left, oy + top,
				right - left + 1, bottom - top + 1);
		final int count = num_components;
		final Component[] v = components;
		// repaint only visible components
		for (int i = 0; i < count; i++) {
			final Component component = v[i];
			if (component.setupClipping(g)) {
				g.reset();
				// The origin is shifted by the scroll offset, so components draw in logical
				// coordinates.
				g.setOrigin(ox + left - xpos, oy + top - ypos);
				component.paintIfVisible(g);
			}
		}
		// paint focus in no layout manager
		if (layoutManager == null) {
			final Component c = getFocusedComponent();
			if (c != null && c.canTakeFocus()) {
				c.repaintIfVisible(g);
			}
		}
		g.unlock(false);
		Display.indicateScrollable(canScroll);
	}
	
	/**
	 * A step either moves focus to the next component if it is visible, or scrolls by one default
	 * font line, kept within [0, logicalHeight - viewHeight].
	 */
	void moveCursor(final int direction) { // direction: 1 for down; direction: -1 for up
		final Component[] v = components;
		if (focusManager instanceof DefaultFocus) {
			final int max_y = ((PanelImpl)impl).logicalHeight;
			final int height = getViewHeight();
	
			final DefaultFocus fm = (DefaultFocus)focusManager;
			// The next index is fetched before any scrolling, so the comparison uses visibility
			// before the move.
			final int index = fm.getNextFocusIndex(direction);
			
			final int sel = fm.getFocusedIndex();
			final Component comp = getFocusedComponent();
			int dirCurrent = -1;
			if (comp != null) {
				dirCurrent = getVisibility(comp);
				if ((comp instanceof AnchorButton)) {
					// Do nothing; scroll panel by default
				} else if (dirCurrent == ATTR_PARTLY_VISIBLE && direction == 1
						|| dirCurrent == ATTR_PARTLY_VISIBLE_TOP && direction == -1) {
					// scroll the rest of the focused component into view first
					ensureVisible(comp);
					// Focus is reapplied to the same index after scrolling, and the move ends
					// there.
					fm.setFocus(sel);
					return;
				}
			}
			// The scroll offset is saved so a repaint happens only if it changes.
			final int ypos = this.ypos; // scroll position before moving
			if (index != -1) {
				final Component next = v[index];
				final int dir = getVisibility(next);
				if (dir == ATTR_FULLY_VISIBLE) {
					fm.setFocus(index);
					return;
				}
				else if (direction == 1) { // scroll down to next component
					if (this.ypos < max_y - height) {
						this.ypos += SCROLL_HEIGHT;
						if (this.ypos > max_y - height) {
							this.ypos = max_y - height; // in [0 .. max_y-height]
						}
					}
				}
				else { // scroll up to next component
					if (this.ypos > 0) {
						this.ypos -= SCROLL_HEIGHT;
						if (this.ypos < 0) {
							this.ypos = 0; // in [0 .. max_y-height]
						}
					}
				}
				
				// whether the focused anchor was cut off in the direction of travel
				final boolean scrolled = 
					comp instanceof AnchorButton
					&& (direction == 1 && (dirCurrent == ATTR_PARTLY_VISIBLE ||
							dirCurrent == ATTR_INVISIBLE)
						|| direction == -1 && (dirCurrent == ATTR_PARTLY_VISIBLE_TOP ||
								dirCurrent == ATTR_INVISIBLE));
				// Visibility is measured again after the one-line scroll, to decide whether to
				// focus now or to snap the view to the next component.
				final int dir2 = getVisibility(next);
				// bind next to (top|bot) according to direction; otherwise
				// just focus as requested;
				if (dir2 == ATTR_FULLY_VISIBLE
						|| (!scrolled && next instanceof AnchorButton
								&& dir2 != ATTR_INVISIBLE_TOP)) {
					fm.setFocus(index);
				}
				
				// bind to bottom of field when moving up
				else if (direction == -1 && dir != ATTR_PARTLY_VISIBLE &&
						dir2 == ATTR_PARTLY_VISIBLE) {
					this.ypos = next.y + next.height - height + y_margin;
					fm.setFocus(index);
				}
				// bind to top of field when moving down
				else if (direction == 1 && dir != ATTR_PARTLY_VISIBLE_TOP && 
						dir2 == ATTR_PARTLY_VISIBLE_TOP) {
					this.ypos = next.y - y_margin;
					fm.setFocus(index);
				}
				
				// if focus was moved off screen, bind to the nearest panel part:
				else if (dir != ATTR_INVISIBLE && dir2 == ATTR_INVISIBLE) {
					if (direction == -1) {
						this.ypos = next.y + next.height - height + y_margin;
					} else {
						this.ypos = next.y - y_margin;
					}
					fm.setFocus(index);
				}
			}
			// no focus bindings found
			else {
				if (direction == 1) { // scroll down
					if (this.ypos < max_y - height) {
						this.ypos += SCROLL_HEIGHT;
						if (this.ypos > max_y - height) {
							this.ypos = max_y - height; // in [0 .. max_y-height]
						}
					}
				}
				else { // scroll up
					if (this.ypos > 0) {
						this.ypos -= SCROLL_HEIGHT;
						if (this.ypos < 0) {
							this.ypos = 0; // in [0 .. max_y-height]
						}
					}
				}
			}
			// drop focus if it is no longer fully visible:
			final Component newfocus = getFocusedComponent();
			// Focus is dropped entirely only when nothing lies further in that direction.
			// Otherwise it stays, shown unfocused.
			if (newfocus != null && !(newfocus instanceof AnchorButton) &&
					getVisibility(newfocus) != ATTR_FULLY_VISIBLE) {
				if (fm.getNextFocusIndex(direction) == -1) {
					fm.setFocus(-1);
				} else {
					newfocus.setFocused(false);
				}
			}
			if (ypos != this.ypos) {
				repaint();
			}
		}
	}
	
	void processEvent(final int type, final int keyCode) {
		if (type != Display.KEY_PRESSED_EVENT &&
				type != Display.KEY_RELEASED_EVENT) return;
		final Component comp = getFocusedComponent();
		// Keys reach the component only when it is on screen and focused. If the component
		// consumes a key, the panel does not handle it.
		if (comp != null && !offScreen(comp)) {
			if (comp.focused) {
				if (comp.processEvent(type, keyCode)) {
					return;
				}
			}
		}
		if (focusManager != null) {
			// up or left
			if (keyCode == Display.KEY_LEFT
					|| keyCode == Display.KEY_UP) {
				if (type == Display.KEY_PRESSED_EVENT) {
					moveCursor(-1);
				}
				// Arrow keys are consumed on both press and release, but only a press moves focus.
				return;
			}
			// down or right
			else if (keyCode == Display.KEY_DOWN
					|| keyCode == Display.KEY_RIGHT) {
				if (type == Display.KEY_PRESSED_EVENT) {
					moveCursor(1);
				}
				return;
			}
		}
		if (keyCode == Display.KEY_SOFT1
				|| keyCode == Display.KEY_SOFT2) {
			fireSoftKeyEvent(type, keyCode);
		} else {
			fireKeyEvent(type, keyCode);
		}
	}
	
	void fireComponentEvent(final Component source, final int type, final int param) {
		if (componentListener != null && Display.getCurrent() == this) {
			componentListener.componentAction(source, type, param);
		}
	}
}
