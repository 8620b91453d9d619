package com.mellelin.emaslib.middleware.extension;

/**
 * Access to filtered lists for a given browse handle.
 */
public interface AAMExtensionFilteredList {

    /**
     * To open a filtered list with the given handle.
     *
     * @param browseHandle The integer handle relevant for the head-unit
     */
    boolean getRowsFilteredForHandle(short browseHandle);

    /**
     * Get the filtered row count for a given browse handle.
     *
     * @param browseHandle The integer handle relevant for the head-unit
     */
    void getRowCountFilteredForHandle(short browseHandle);

    /**
     * Call to initiate selection of a row on the specified browse handle.
     *
     * @param browseHandle The integer handle relevant for the head-unit
     * @param listIndex    The index of the selected row
     */
    void selectAndEnterRowFilteredForHandle(short browseHandle, long listIndex);
}
