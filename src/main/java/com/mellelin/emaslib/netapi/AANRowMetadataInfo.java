/*
 * Holds one metadata row as a snapshot copied from a GetRows.Metadata when it is built, and
 * returns each value through a getter. The fields are package-private and the setters protected,
 * so values can change after construction only from this package or a subclass. The class reads
 * nothing from the network itself.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.GetRows;

public class AANRowMetadataInfo {
	/**
	 * Kept as the raw int from the source. No meaning is assigned to it here.
	 */
	int mType;
	String mAlbumArtUrl;
	String mArtist;
	String mArtistDescr;
	String mAlbum;
	String mAlbumDescr;
	String mGenre;
	String mComposer;
	String mPerformer;
	String mConductor;
	String mDate;
	/**
	 * Kept as the raw int read through getRelia. No range is checked.
	 */
	int mReliability;
	boolean mLivestream;
	String mDescr;
	String mSlogan;
	String mLanguage;
	String mPlace;
	/**
	 * Kept as the raw int from getUpnpClass. It is not checked or mapped.
	 */
	int mUpnpClass;
	
	/**
	 * Copies each value once, field by field. Later changes to info do not reach this object. The
	 * reliability value comes from getRelia, and the livestream flag is kept as a boolean.
	 */
	public AANRowMetadataInfo(GetRows.Metadata info) {
		setType(info.getType());
		setAlbumArtUrl(info.getAlbumartUrl());
		setArtist(info.getArtist());
		setArtistDescr(info.getArtistDescr());
		setAlbum(info.getAlbum());
		setAlbumDescr(info.getAlbumDescr());
		setGenre(info.getGenre());
		setComposer(info.getComposer());
		setPerformer(info.getPerformer());
		setConductor(info.getConductor());
		setDate(info.getDate());
		setReliability(info.getRelia());
		setLivestream(info.getLivestream());
		setDescr(info.getDescr());
		setSlogan(info.getSlogan());
		setLanguage(info.getLanguage());
		setPlace(info.getPlace());
		setUpnpClass(info.getUpnpClass());
	}
	
	public int getType() {
		return mType;
	}

	public String getAlbumArtUrl() {
		return mAlbumArtUrl;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getArtistDescr() {
		return mArtistDescr;
	}

	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * Returns the value stored by setAlbumDescr, which the constructor fills from getAlbumDescr.
	 */
	public String getmAlbumDescr() {
		return mAlbumDescr;
	}

	public String getGenre() {
		return mGenre;
	}

	public String getComposer() {
		return mComposer;
	}

	public String getPerformer() {
		return mPerformer;
	}

	public String getConductor() {
		return mConductor;
	}

	public String getDate() {
		return mDate;
	}

	public int getReliability() {
		return mReliability;
	}

	public boolean isLivestream() {
		return mLivestream;
	}

	public String getDescr() {
		return mDescr;
	}

	public String getSlogan() {
		return mSlogan;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getPlace() {
		return mPlace;
	}

	public int getUpnpClass() {
		return mUpnpClass;
	}

	/**
	 * The constructor uses these setters, so a subclass that overrides one also changes what
	 * construction stores.
	 */
	protected void setType(int type) {
		this.mType = type;
	}

	protected void setAlbumArtUrl(String albumArtUrl) {
		this.mAlbumArtUrl = albumArtUrl;
	}

	protected void setArtist(String artist) {
		this.mArtist = artist;
	}

	protected void setArtistDescr(String artistDescr) {
		this.mArtistDescr = artistDescr;
	}

	protected void setAlbum(String album) {
		this.mAlbum = album;
	}

	protected void setAlbumDescr(String albumDescr) {
		this.mAlbumDescr = albumDescr;
	}

	protected void setGenre(String genre) {
		this.mGenre = genre;
	}

	protected void setComposer(String composer) {
		this.mComposer = composer;
	}

	protected void setPerformer(String performer) {
		this.mPerformer = performer;
	}

	protected void setConductor(String conductor) {
		this.mConductor = conductor;
	}

	protected void setDate(String date) {
		this.mDate = date;
	}

	protected void setReliability(int reliability) {
		this.mReliability = reliability;
	}

	protected void setLivestream(boolean livestream) {
		this.mLivestream = livestream;
	}

	protected void setDescr(String descr) {
		this.mDescr = descr;
	}

	protected void setSlogan(String slogan) {
		this.mSlogan = slogan;
	}

	protected void setLanguage(String language) {
		this.mLanguage = language;
	}

	protected void setPlace(String place) {
		this.mPlace = place;
	}

	protected void setUpnpClass(int upnpClass) {
		this.mUpnpClass = upnpClass;
	}
}
