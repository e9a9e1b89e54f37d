package com.ixvano.ui;

/**
 * The type of the layout managers that Panel.setLayoutManager accepts. Only the managers of this
 * package (subclasses of AbstractLayout) can be used.
 */
public interface LayoutManager {
}
