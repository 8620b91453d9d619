/*
 * Turns one row from a GetRows response into a plain holder object. The constructor reads each
 * value from the given GetRows.Row once, through the matching setter, and the public getters then
 * return those stored values. No conversion or checking takes place, apart from wrapping the row's
 * metadata in a new AANRowMetadataInfo. After construction, subclasses can change the values
 * through the protected setters.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.GetRows;

import java.util.Map;

public class AANInfoSingleRow {

    /**
     * The fields have package access, so code in the same package can read or write them directly
     * without going through the setters.
     */
    boolean mExtendedMetadata;
    int mRowNumber;
    boolean mPlayable;
    boolean mBrowsable;
    boolean mNoselect;
    boolean mEditable;
    int mEditType;
    String mEditValue;
    String mText;
    int mBitrate;
    int mFormat;
    String mStreamUrl;
    int mTrackTime;
    int mAiabType;
    String mAiabTypeStr;
    int mAiabService;
    String mAiabServiceStr;
    String mAiabId;
    /**
     * This is held by reference: the class makes no copy of its own, so the map returned by
     * getItemActions is the very object that was stored.
     */
    Map<String, String> mItemActions;
    AANRowMetadataInfo mMetadata;


    /**
     * The row is read only here, and nothing keeps a reference to it. Primitive and String values
     * therefore stay as they were at construction, even if the row changes later. The setters do
     * not depend on one another, so the order of these calls does not matter.
     */
    public AANInfoSingleRow(GetRows.Row row) {
        setExtendedMetadata(row.getExtededMetadata());
        setRowNumber(row.getIndex());
        setPlayable(row.getPlay());
        setBrowsable(row.getBrowse());
        setNoselect(row.getNoselect());
        setEditable(row.getEdit());
        setEditType(row.getEditType());
        setEditValue(row.getEditValue());
        setText(row.getText());
        setBitrate(row.getBitrate());
        setFormat(row.getFormat());
        setStreamUrl(row.getStreamUrl());
        setTrackTime(row.getTrackTime());
        setAiabType(row.getAiabType());
        setAiabTypeStr(row.getAiabTypeStr());
        setAiabService(row.getAiabService());
        setAiabServiceStr(row.getAiabServiceStr());
        setAiabId(row.getAiabId());
        setItemActions(row.getItemActions());
        // Each instance gets its own AANRowMetadataInfo built from the row's metadata. Because
        // setMetadata is private, this is the only place it is assigned apart from a direct field
        // write in the package.
        setMetadata(new AANRowMetadataInfo(row.getMetadata()));
    }

    public boolean isExtendedMetadata() {
        return mExtendedMetadata;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public boolean isPlayable() {
        return mPlayable;
    }

    public boolean isBrowsable() {
        return mBrowsable;
    }

    public boolean isNoselect() {
        return mNoselect;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public int getEditType() {
        return mEditType;
    }

    public String getEditValue() {
        return mEditValue;
    }

    public String getText() {
        return mText;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getFormat() {
        return mFormat;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public int getTrackTime() {
        return mTrackTime;
    }

    public int getAiabType() {
        return mAiabType;
    }

    public String getAiabTypeStr() {
        return mAiabTypeStr;
    }

    public int getAiabService() {
        return mAiabService;
    }

    public String getAiabServiceStr() {
        return mAiabServiceStr;
    }

    public String getAiabId() {
        return mAiabId;
    }

    public Map<String, String> getItemActions() {
        return mItemActions;
    }

    public AANRowMetadataInfo getMetadata() {
        return mMetadata;
    }

    /**
     * The protected setters store their argument as given, with no range or null check, so
     * subclasses can override any value after the constructor has run.
     */
    protected void setExtendedMetadata(boolean extendedMetadata) {
        mExtendedMetadata = extendedMetadata;
    }

    protected void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }

    protected void setPlayable(boolean playable) {
        mPlayable = playable;
    }

    protected void setBrowsable(boolean browsable) {
        mBrowsable = browsable;
    }

    protected void setNoselect(boolean noselect) {
        mNoselect = noselect;
    }

    protected void setEditable(boolean editable) {
        mEditable = editable;
    }

    protected void setText(String text) {
        mText = text;
    }

    protected void setEditType(int editType) {
        mEditType = editType;
    }

    protected void setEditValue(String editValue) {
        mEditValue = editValue;
    }

    protected void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    protected void setFormat(int format) {
        mFormat = format;
    }

    protected void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    protected void setTrackTime(int trackTime) {
        mTrackTime = trackTime;
    }

    protected void setAiabType(int aiabType) {
        mAiabType = aiabType;
    }

    protected void setAiabTypeStr(String aiabTypeStr) {
        mAiabTypeStr = aiabTypeStr;
    }

    protected void setAiabService(int aiabService) {
        mAiabService = aiabService;
    }

    protected void setAiabServiceStr(String aiabServiceStr) {
        mAiabServiceStr = aiabServiceStr;
    }

    protected void setAiabId(String aiabId) {
        mAiabId = aiabId;
    }

    /**
     * The setter keeps the caller's map object itself, and null is accepted unchanged.
     */
    protected void setItemActions(Map<String, String> itemActions) {
        mItemActions = itemActions;
    }

    /**
     * This is private so that subclasses cannot replace the metadata built by the constructor.
     */
    private void setMetadata(AANRowMetadataInfo metadata) {
        mMetadata = metadata;
    }
}
