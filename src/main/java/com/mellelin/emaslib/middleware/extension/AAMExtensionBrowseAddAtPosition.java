package com.mellelin.emaslib.middleware.extension;

/**
 * Adds a browsed item to the play source queue at a given position.
 */
public interface AAMExtensionBrowseAddAtPosition {

    /**
     * The given item will be added to the play source queue at the given position.
     *
     * @param userData   Item to add
     * @param userHandle Handle passed along with the item
     * @param queuePos   Position in queue where the item should be inserted
     */
    void addListItem(int userData, short userHandle, int queuePos);
}
