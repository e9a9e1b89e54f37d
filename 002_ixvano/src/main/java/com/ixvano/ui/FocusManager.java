package com.ixvano.ui;

/**
 * The type of a Panel's focus manager. Each Panel has its own, returned by
 * Panel.getFocusManager; no other can be set.
 */
public interface FocusManager {
}
