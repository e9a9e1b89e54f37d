package com.ixvano.ui;

/**
 * Marks the components that the user operates with keys. Only these can take the focus
 * (Component.canTakeFocus).
 */
interface Interactable {
}
