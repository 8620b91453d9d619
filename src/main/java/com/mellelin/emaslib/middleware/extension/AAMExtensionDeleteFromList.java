package com.mellelin.emaslib.middleware.extension;

/**
 * Removes items from the list of the media source.
 */
public interface AAMExtensionDeleteFromList {

    /**
     * Remove an item from the list
     *
     * @param listIndex Given media source list index which will be removed
     */
    void deleteListItem(int listIndex);

    /**
     * This will clear the complete list for the media source.
     */
    void deleteCompleteList();
}
