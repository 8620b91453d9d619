package com.mellelin.emaslib.middleware.extension;

/**
 * <b>Select</b> and <b>start playback</b> the element at specified list index.
 */
public interface AAMExtensionSelectAndPlayRow {

    /**
     * @param listIndex The index of the item to select and play
     */
    void selectAndPlayRow(int listIndex);
}
