package com.ixvano.ui;

/**
 * Base class of the layout managers a Panel accepts. The Panel gives itself with setPanel,
 * reports each added component with addComponent and calls layout whenever the geometry may
 * have changed; layout places the components and sets the panel's logical height.
 */
public abstract class AbstractLayout implements LayoutManager {
    /**
     * The layout serves the one panel given here and reads its components from it.
     */
    abstract void setPanel(Panel panel);

    abstract void addComponent(Component component);

    abstract void layout();
}
