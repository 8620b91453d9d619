package com.mellelin.emas.view;

/**
 * Used to receive callbacks when selected tab was about to change.
 */
public interface TabChangeListener {
    /**
     * Called before selected tab changes.
     */
    public void beforeTabChanged();
}
