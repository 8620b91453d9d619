/*
 * Holds one list row in a shape shared by the net API and tunnel paths, covering play, browse,
 * select and edit flags, stream details, type and service values, item actions and metadata. Each
 * converting constructor marks the row valid and copies what its source offers. The net API source
 * fills most fields and converts its metadata, while the tunnel source fills the handle, number,
 * flags, text and detailed text and gets empty metadata. The no-arg constructor leaves every field
 * at its default, so such a row reports invalid. toFavouriteItem turns a row into a favourites
 * entry for the net API.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.tunneling.AATInfoSingleRow;

import java.util.Map;

public class AAMInfoSingleRow {
	// Fields
	boolean mRowValid;

	boolean mExtendedMetadata;
	
	int mRowNumber;

	/**
	 * Set only from tunnel rows; net API rows leave it 0.
	 */
	short mSourceHandle;
	
	boolean mPlayable;
	boolean mBrowsable;
	boolean mNoselect;
	boolean mEditable;

	String mText;
	/**
	 * Set only from tunnel rows; net API rows leave it null.
	 */
	String mDetailedText;

	int mEditType;
	String mEditValue;
	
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
	 * Stored by reference through setItemActions; tunnel rows leave it null.
	 */
	Map<String, String> mItemActions;

	/**
	 * Null for rows made with the no-arg constructor until setMetadata is called, and
	 * toFavouriteItem needs it set.
	 */
	AAMRowMetadataInfo mMetadata;
	
	
	// ------------------------------------------------------------
	// ---- Constructors
	// ------------------------------------------------------------
	
	public AAMInfoSingleRow() {
		// Leave everything with default values
	}
	
	public AAMInfoSingleRow(AANInfoSingleRow source) {
		// Both converting constructors set the flag, so only a default-built row reports false.
		setRowValid(true);
		setExtendedMetadata(source.isExtendedMetadata());
		setRowNumber(source.getRowNumber());
		setPlayable(source.isPlayable());
		setBrowsable(source.isBrowsable());
		setNoselect(source.isNoselect());
		setEditable(source.isEditable());
		setText(source.getText());
		setEditType(source.getEditType());
		setEditValue(source.getEditValue());
		setBitrate(source.getBitrate());
		setFormat(source.getFormat());
		setStreamUrl(source.getStreamUrl());
		setTrackTime(source.getTrackTime());
		setAiabType(source.getAiabType());
		setAiabTypeStr(source.getAiabTypeStr());
		setAiabService(source.getAiabService());
		setAiabServiceStr(source.getAiabServiceStr());
		setAiabId(source.getAiabId());
		setItemActions(source.getItemActions());
		
		setMetadata(new AAMRowMetadataInfo(source.getMetadata()));
	}

	public AAMInfoSingleRow(AATInfoSingleRow source) {
		setRowValid(true);
		setSourceHandle(source.getSourceHandle());
		// Cast to int to fit mRowNumber.
		setRowNumber((int) source.getRowNumber());
		setPlayable(source.isPlayable());
		setBrowsable(source.isBrowsable());
		setNoselect(source.isNoselect());
		setText(source.getText());
		setDetailedText(source.getDetailedText());
		
		// Tunnel rows bring no metadata, so an empty AAMRowMetadataInfo is attached and mMetadata
		// stays non-null for toFavouriteItem.
		setMetadata(new AAMRowMetadataInfo());
	}
	
	// ------------------------------------------------------------
	// ---- Getters
	// ------------------------------------------------------------
	
	public boolean isRowValid() {
		return mRowValid;
	}

	public boolean isExtendedMetadata() {
		return mExtendedMetadata;
	}
	
	public int getRowNumber() {
		return mRowNumber;
	}

	public short getSourceHandle() {
		return mSourceHandle;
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
	
	public String getText() {
		return mText;
	}

	public String getDetailedText() {
		return mDetailedText;
	}
	
	public int getEditType() {
		return mEditType;
	}

	public String getEditValue() {
		return mEditValue;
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
	
	public AAMRowMetadataInfo getMetadata() {
		return mMetadata;
	}
	
	// ------------------------------------------------------------
	// ---- Protected setters
	// ------------------------------------------------------------

	protected void setRowValid(boolean isRowValid) {
		this.mRowValid = isRowValid;
	}

	protected void setExtendedMetadata(boolean isExtendedMetadata) {
		this.mExtendedMetadata = isExtendedMetadata;
	}

	protected void setRowNumber(int rowNumber) {
		this.mRowNumber = rowNumber;
	}		
	
	protected void setSourceHandle(short sourceHandle) {
		this.mSourceHandle = sourceHandle;
	}
	
	protected void setPlayable(boolean isPlayable) {
		this.mPlayable = isPlayable;
	}

	protected void setBrowsable(boolean isBrowsable) {
		this.mBrowsable = isBrowsable;
	}

	protected void setNoselect(boolean isNoselect) {
		this.mNoselect = isNoselect;
	}

	protected void setEditable(boolean isEditable) {
		this.mEditable = isEditable;
	}
	
	protected void setText(String text) {
		this.mText = text;
	}

	protected void setDetailedText(String detailedText) {
		this.mDetailedText = detailedText;
	}

	protected void setEditType(int editType) {
		this.mEditType = editType;
	}

	protected void setEditValue(String editValue) {
		this.mEditValue = editValue;
	}

	protected void setBitrate(int bitrate) {
		this.mBitrate = bitrate;
	}

	protected void setFormat(int format) {
		this.mFormat = format;
	}

	protected void setStreamUrl(String streamUrl) {
		this.mStreamUrl = streamUrl;
	}

	protected void setTrackTime(int trackTime) {
		this.mTrackTime = trackTime;
	}
	
	protected void setAiabType(int aiabType) {
		this.mAiabType = aiabType;
	}

	protected void setAiabTypeStr(String aiabTypeStr) {
		this.mAiabTypeStr = aiabTypeStr;
	}

	protected void setAiabService(int aiabService) {
		this.mAiabService = aiabService;
	}

	protected void setAiabServiceStr(String aiabServiceStr) {
		this.mAiabServiceStr = aiabServiceStr;
	}

	protected void setAiabId(String aiabId) {
		this.mAiabId = aiabId;
	}
	
	protected void setItemActions(Map<String, String> mItemActions) {
		this.mItemActions = mItemActions;
	}
	
	protected void setMetadata(AAMRowMetadataInfo metadata) {
		this.mMetadata = metadata;
	}
	
	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------
	
	public AANAddFavItemInfo toFavouriteItem() {
		// Takes the stream URL, format and row text from the row, and artist, album, genre,
		// performer, composer, conductor, date and album art URL from the metadata. For a tunnel
		// row the stream URL is null and the format is 0, since that constructor sets neither.
		AANAddFavItemInfo favItem = new AANAddFavItemInfo();
		
		// Fill data from the row
		favItem.setStreamURL(mStreamUrl);
		favItem.setFormat(mFormat);
		favItem.setTitle(mText);
		
		// Fill data from the metadata
		favItem.setArtist(mMetadata.getArtist());
		// A row from the no-arg constructor throws NullPointerException here, because mMetadata is
		// still null.
		favItem.setAlbum(mMetadata.getAlbum());
		favItem.setGenre(mMetadata.getGenre());
		favItem.setPerformer(mMetadata.getPerformer());
		favItem.setComposer(mMetadata.getComposer());
		favItem.setConductor(mMetadata.getConductor());
		favItem.setDate(mMetadata.getDate());
		favItem.setAlbumArtURL(mMetadata.getAlbumArtUrl());
		
		return favItem;
	}
}
