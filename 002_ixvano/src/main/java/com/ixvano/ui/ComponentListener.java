package com.ixvano.ui;

/**
 * Receives the actions done on the components of a Panel (Panel.setComponentListener).
 */
public interface ComponentListener {
    /**
     * A button was pressed and released with the select key.
     */
    int BUTTON_PRESSED = 1;

    /**
     * The selection of a ListBox changed; param is the selected index.
     */
    int SELECTION_CHANGED = 2;

    /**
     * The text of a TextBox was edited.
     */
    int TEXT_CHANGED = 3;

    /**
     * Called when an action is done on a component of the Panel shown.
     *
     * @param source the component
     * @param type the kind of action, BUTTON_PRESSED, SELECTION_CHANGED or TEXT_CHANGED
     * @param param the data of the action
     */
    void componentAction(Component source, int type, int param);
}
