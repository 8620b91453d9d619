/*
 * Holds the description of one browse list: its title, browser type, list ID, row count, depth,
 * selected row index, three aiab strings and a row metadata object. It is filled either field by
 * field through its setters or, in one step, by copying every value from an AANActiveListInfo. On
 * the way in, the metadata is converted into an AAMRowMetadataInfo.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANActiveListInfo;
import com.mellelin.emaslib.netapi.AANRowMetadataInfo;

//--------------------------------------------------------------------------------------------------
//                              Class for Active List info
//--------------------------------------------------------------------------------------------------
public class AAMActiveListInfo {
    String title;                         // Title of current browser
    int contentBrowser;                   // Type of current browser
    int listId;                           // Current list ID for populate
    /**
     * This is a long, as is selectionHint, so row counts and row indexes are not limited to the
     * int range that listId uses.
     */
    long totalCount;                      // Total number of rows
    int browseDepth;                      // Current browsing depth
    long selectionHint;                   // Index of the selected row
    String aiabType;
    String aiabService;
    String aiabId;
    /**
     * Stays null until setMetadata receives a non-null value; the getter then returns the
     * converted copy, not the AAN object that was passed in.
     */
    AAMRowMetadataInfo metadata;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public AAMActiveListInfo() {
    }

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public AAMActiveListInfo(AANActiveListInfo list) {
        // Each value goes through its setter rather than a direct field write, so the metadata
        // gets the same null check and conversion as a later setMetadata call; a source list
        // without metadata leaves this field null.
        setTitle(list.getTitle());
        setContentBrowser(list.getContentBrowser());
        setListId(list.getListId());
        setTotalCount(list.getTotalCount());
        setBrowseDepth(list.getBrowseDepth());
        setSelectionHint(list.getSelectionHint());
        setAiabType(list.getAiabType());
        setAiabService(list.getAiabService());
        setAiabId(list.getAiabId());
        setMetadata(list.getMetadata());
    }

    //----------------------------------------------------------------------------------------------
    // Getter/setter
    //
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getContentBrowser() {
        return contentBrowser;
    }

    public void setContentBrowser(int contentBrowser) {
        this.contentBrowser = contentBrowser;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public int getBrowseDepth() {
        return browseDepth;
    }

    public void setBrowseDepth(int browseDepth) {
        this.browseDepth = browseDepth;
    }

    public long getSelectionHint() {
        return selectionHint;
    }

    public void setSelectionHint(long selectionHint) {
        this.selectionHint = selectionHint;
    }

    public String getAiabType() {
        return aiabType;
    }

    public void setAiabType(String aiabType) {
        this.aiabType = aiabType;
    }

    public String getAiabService() {
        return aiabService;
    }

    public void setAiabService(String aiabService) {
        this.aiabService = aiabService;
    }

    public String getAiabId() {
        return aiabId;
    }

    public void setAiabId(String aiabId) {
        this.aiabId = aiabId;
    }

    public AAMRowMetadataInfo getMetadata() {
        return metadata;
    }

    public void setMetadata(AANRowMetadataInfo metadata) {
        // A null argument is ignored, so it never clears metadata already stored; only a non-null
        // AANRowMetadataInfo replaces it.
        if (metadata == null)
            return;

        this.metadata = new AAMRowMetadataInfo(metadata);
    }
}
