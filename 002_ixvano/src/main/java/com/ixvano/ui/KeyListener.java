package com.ixvano.ui;

/**
 * Receives the key events of a Panel that its focused component does not handle
 * (Panel.setKeyListener).
 */
public interface KeyListener {
    /**
     * Called when a key is pressed.
     *
     * @param panel the Panel shown
     * @param key the key code (Display.KEY_*)
     */
    void keyPressed(Panel panel, int key);

    /**
     * Called when a key is released.
     *
     * @param panel the Panel shown
     * @param key the key code (Display.KEY_*)
     */
    void keyReleased(Panel panel, int key);
}
