package com.ixvano.ui;

/**
 * Base class of Button, ImageButton and AnchorButton. A button can take the focus; the select
 * key pressed on it shows it pressed, and the release that follows tells the panel's
 * ComponentListener with ComponentListener.BUTTON_PRESSED.
 */
public abstract class AbstractButton extends Component implements Interactable {
    /** True between a select press on the button and the release (painted as pressed). */
    boolean pressed;

    /**
     * Any select key event on an enabled, visible button is consumed, even a release without a
     * press; other keys pass on.
     */
    boolean processEvent(int type, int param) {
        if (!enabled || !visible || param != Display.KEY_SELECT) {
            return false;
        }
        if (type == Display.KEY_PRESSED_EVENT) {
            pressed = true;
            repaint();
        } else if (type == Display.KEY_RELEASED_EVENT && pressed) {
            // only a release that follows a press on this button is an action
            pressed = false;
            repaint();
            if (panel != null) {
                panel.fireComponentEvent(this, ComponentListener.BUTTON_PRESSED, 0);
            }
        }
        return true;
    }

    /**
     * Enables or disables the button. Component keeps this package-private; like ListBox and
     * TextBox, a button offers it to applications.
     *
     * @param enabled true to enable
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Moves the focus to the button, as ListBox and TextBox offer it.
     */
    public void requestFocus() {
        super.requestFocus();
    }

    /**
     * Clearing the flag here means a release after the focus came back fires no BUTTON_PRESSED.
     */
    void setFocused(boolean focused) {
        // a button that loses the focus before the release is no longer pressed
        if (!focused) {
            pressed = false;
        }
        super.setFocused(focused);
    }
}
