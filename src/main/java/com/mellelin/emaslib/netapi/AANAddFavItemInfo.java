/*
 * Mutable holder for one favourite track: each setter stores its argument unchecked, null
 * included, and each getter returns the stored value as is, so callers fill it before passing it
 * on.
 */
package com.mellelin.emaslib.netapi;

/**
 * One track to add to the favourites (playqueue). Format is a track format id from AANParserUtil,
 * Duration is in seconds with 0 for unknown. Strings start as null and ints as 0.
 */
public class AANAddFavItemInfo {
	/**
	 * The fields have package access, so classes in this package can read or write them without
	 * the accessors.
	 */
	String mStreamURL;
	int mFormat;
	String mTitle;
	String mArtist;
	String mAlbum;
	String mGenre;
	String mPerformer;
	String mComposer;
	String mConductor;
	/**
	 * Kept as text; nothing here parses or checks its form.
	 */
	String mDate;
	/**
	 * Whole seconds in an int; a negative value is stored as given, since setDuration does no
	 * range check.
	 */
	int mDuration;
	String mAlbumArtURL;

	public String getStreamURL() {
		return mStreamURL;
	}

	public void setStreamURL(String streamURL) {
		mStreamURL = streamURL;
	}

	public int getFormat() {
		return mFormat;
	}

	public void setFormat(int format) {
		mFormat = format;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getArtist() {
		return mArtist;
	}

	public void setArtist(String artist) {
		mArtist = artist;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public void setAlbum(String album) {
		mAlbum = album;
	}

	public String getGenre() {
		return mGenre;
	}

	public void setGenre(String genre) {
		mGenre = genre;
	}

	public String getPerformer() {
		return mPerformer;
	}

	public void setPerformer(String performer) {
		mPerformer = performer;
	}

	public String getComposer() {
		return mComposer;
	}

	public void setComposer(String composer) {
		mComposer = composer;
	}

	public String getConductor() {
		return mConductor;
	}

	public void setConductor(String conductor) {
		mConductor = conductor;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public String getAlbumArtURL() {
		return mAlbumArtURL;
	}

	/**
	 * Like every setter here, a later call simply overwrites the earlier value.
	 */
	public void setAlbumArtURL(String albumArtURL) {
		mAlbumArtURL = albumArtURL;
	}
}
