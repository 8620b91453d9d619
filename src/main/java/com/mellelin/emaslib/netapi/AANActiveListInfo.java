/*
 * Plain mutable holder for an active list's title, identifiers, counts, hints, string tags and row
 * metadata. Its getters and setters do no checking or conversion.
 */
package com.mellelin.emaslib.netapi;

public class AANActiveListInfo {

	/**
	 * The fields are package-private, so code in the same package can set them directly without
	 * going through the setters.
	 */
	String title;  
	int contentBrowser;  
	int listId;   
	int totalCount;  
	int browseDepth;  
	int selectionHint;  
	String aiabType;  
	String aiabService;  
	String aiabId;
    AANRowMetadataInfo metadata;

    /**
     * Leaves the ints at 0 and the strings and metadata at null until the setters run, so readers
     * must handle null.
     */
    public AANActiveListInfo() {
    }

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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getBrowseDepth() {
        return browseDepth;
    }

    public void setBrowseDepth(int browseDepth) {
        this.browseDepth = browseDepth;
    }

    public int getSelectionHint() {
        return selectionHint;
    }

    public void setSelectionHint(int selectionHint) {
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

    public AANRowMetadataInfo getMetadata() {
        return metadata;
    }

    public void setMetadata(AANRowMetadataInfo metadata) {
        this.metadata = metadata;
    }
}
