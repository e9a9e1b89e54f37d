package com.ixvano.ui;

/**
 * The focus manager of a Panel. It keeps the index of the focused component in the panel's
 * component array (-1 for none) and, for the cursor keys, finds the next component in array
 * order that can take the focus. Panel.moveCursor decides whether to focus it or to scroll.
 */
class DefaultFocus implements FocusManager {
    private final Panel panel;
    private int index = -1;

    DefaultFocus(Panel panel) {
        this.panel = panel;
    }

    /**
     * @return the index of the focused component, or -1
     */
    int getFocusedIndex() {
        return index;
    }

    /**
     * Finds the next component that can take the focus.
     *
     * @param direction 1 for down, -1 for up
     * @return its index, or -1 if there is none in that direction
     */
    int getNextFocusIndex(int direction) {
        final Panel p = panel;
        final int count = p.num_components;
        final int current = index;
        if (current >= 0) {
            // No wrap-around: at either end of the array there is no next component.
            for (int i = current + direction; i >= 0 && i < count; i += direction) {
                if (p.getComponent(i).canTakeFocus()) {
                    return i;
                }
            }
            return -1;
        }
        // Nothing is focused: start from the view, so that down never picks a component above
        // its top and up never one below its bottom.
        final int viewTop = p.ypos;
        // Component positions and ypos are both in the panel's logical coordinates.
        final int viewBottom = p.ypos + p.getViewHeight();
        if (direction > 0) {
            for (int i = 0; i < count; i++) {
                final Component c = p.getComponent(i);
                // Only the top is tested, so a component starting inside the view may still extend
                // below it.
                if (c.y >= viewTop && c.canTakeFocus()) {
                    return i;
                }
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                final Component c = p.getComponent(i);
                if (c.y + c.height <= viewBottom && c.canTakeFocus()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Moves the focus to the component at the index, or removes it for -1. The component that
     * loses the focus and the one that gets it are repainted; setting the same index again
     * shows that component focused again.
     *
     * @param index the index of the component, or -1
     */
    void setFocus(int index) {
        final Panel p = panel;
        Component old = null;
        Component next = null;
        // The index is read and changed under the panel's lock so it stays in range while
        // components change.
        synchronized (p) {
            // An index out of range is ignored and the focus stays where it was.
            if (index < -1 || index >= p.num_components) {
                return;
            }
            // Setting the same index leaves old null, so that component is not unfocused but gets
            // setFocused(true) again.
            if (this.index >= 0 && this.index != index) {
                old = p.getComponent(this.index);
            }
            this.index = index;
            if (index >= 0) {
                next = p.getComponent(index);
            }
        }
        // repaint outside the panel's lock
        if (old != null) {
            old.setFocused(false);
            old.repaint();
        }
        if (next != null) {
            next.setFocused(true);
            next.repaint();
        }
    }
}
