package com.mellelin.emaslib.middleware.extension;

/**
 * Move an item in the list to a new position.
 */

public interface AAMExtensionReorderList {

    /**
     * Move an item in the list to a new position.
     *
     * @param listIndex   Index of row to move
     * @param targetIndex Target position of the row
     */
    void moveRow(int listIndex, int targetIndex);
}
