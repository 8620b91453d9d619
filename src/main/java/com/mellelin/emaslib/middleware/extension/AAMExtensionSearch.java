package com.mellelin.emaslib.middleware.extension;

/**
 * Search in the lists of the media source.
 */
public interface AAMExtensionSearch {

    /**
     * Standard media source search method.
     *
     * @param searchString A string describing the search request in the current list context
     */
    void searchList(String searchString);

    /**
     * Extended media source search method.
     *
     * @param searchString  A string describing the search request in the current list context
     * @param startSearch   Start search flag
     * @param maxResultRows Maximum number of result rows
     */
    void searchListExtended(String searchString, boolean startSearch, int maxResultRows);

    /**
     * Continue searching the existing search context. Once this method is called
     * the last used search string should be reused for searching.
     */
    void continueSearch();

    /**
     * Stops the current search.
     */
    void stopSearch();
}
