package com.mellelin.emaslib.middleware.extension;

/**
 * Adds a browsed item to the play source queue.
 */
public interface AAMExtensionBrowseAdd {

    /**
     * The given item will be added to the play source queue.
     *
     * @param item     Item to add
     * @param userData An extra parameter
     */
    void addListItem(int item, short userData);
}
