package com.mellelin.emaslib.middleware.extension;

/**
 * Allows renaming list items.
 */
public interface AAMExtensionCustomizableListEntry {

    /**
     * The new name will be changed for the given item and stored.
     *
     * @param listIndex The position/index of the editable item (0-based)
     * @param newName   The new name of the item.
     */
    void setNewListItemText(int listIndex, String newName);
}
