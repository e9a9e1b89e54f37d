package com.ixvano.ui;

/**
 * Receives the soft key events of a Panel (Panel.setSoftKeyListener).
 */
public interface SoftKeyListener {
    /**
     * Called when a soft key is pressed.
     *
     * @param softKey Frame.SOFT_KEY_1 (0) or Frame.SOFT_KEY_2 (1)
     */
    void softKeyPressed(int softKey);

    /**
     * Called when a soft key is released.
     *
     * @param softKey Frame.SOFT_KEY_1 (0) or Frame.SOFT_KEY_2 (1)
     */
    void softKeyReleased(int softKey);
}
