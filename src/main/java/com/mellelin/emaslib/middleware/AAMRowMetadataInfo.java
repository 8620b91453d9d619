/*
 * Holds the display metadata for one list entry. This covers a type code, an artwork URL,
 * descriptive text such as artist, album, genre and credits, a reliability value, a live-stream
 * flag and a UPnP class code. An instance is either built empty, for the parcel reader to fill, or
 * copied field by field from an AANRowMetadataInfo. The setters are protected, so callers outside
 * this package and its subclasses can only read the values. isAvailable reports whether any text
 * field other than the artwork URL has content.
 */
package com.mellelin.emaslib.middleware;

import android.text.TextUtils;

import com.mellelin.emaslib.netapi.AANRowMetadataInfo;

import org.parceler.Parcel;

/**
 * Metadata for one element in a list of elements.
 */
@Parcel
public class AAMRowMetadataInfo {
    /**
     * These fields have package access so the parcel wrapper in this package can read and write
     * them directly. A new field must be added to both its write and read, at the same position in
     * each.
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
    int mReliability;
    boolean mLivestream;
    String mDescr;
    String mSlogan;
    String mLanguage;
    String mPlace;
    int mUpnpClass;

    /**
     * Leaves every field at its default of 0, false or null. The parcel reader relies on this
     * constructor before it fills in the fields.
     */
    public AAMRowMetadataInfo() {

    }

    /**
     * Copies each value from the source through the setters. The source must not be null, because
     * its getters are called right away.
     */
    public AAMRowMetadataInfo(AANRowMetadataInfo metadataInfo) {
        setType(metadataInfo.getType());
        setAlbumArtUrl(metadataInfo.getAlbumArtUrl());
        setArtist(metadataInfo.getArtist());
        setArtistDescr(metadataInfo.getArtistDescr());
        setAlbum(metadataInfo.getAlbum());
        setAlbumDescr(metadataInfo.getmAlbumDescr());
        setGenre(metadataInfo.getGenre());
        setComposer(metadataInfo.getComposer());
        setPerformer(metadataInfo.getPerformer());
        setConductor(metadataInfo.getConductor());
        setDate(metadataInfo.getDate());
        setReliability(metadataInfo.getReliability());
        setLivestream(metadataInfo.isLivestream());
        setDescr(metadataInfo.getDescr());
        setSlogan(metadataInfo.getSlogan());
        setLanguage(metadataInfo.getLanguage());
        setPlace(metadataInfo.getPlace());
        setUpnpClass(metadataInfo.getUpnpClass());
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

    public String getAlbumDescr() {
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

    protected void setType(int type) {
        mType = type;
    }

    protected void setAlbumArtUrl(String albumArtUrl) {
        mAlbumArtUrl = albumArtUrl;
    }

    protected void setArtist(String artist) {
        mArtist = artist;
    }

    protected void setArtistDescr(String artistDescr) {
        mArtistDescr = artistDescr;
    }

    protected void setAlbum(String album) {
        mAlbum = album;
    }

    protected void setAlbumDescr(String albumDescr) {
        mAlbumDescr = albumDescr;
    }

    protected void setGenre(String genre) {
        mGenre = genre;
    }

    protected void setComposer(String composer) {
        mComposer = composer;
    }

    protected void setPerformer(String performer) {
        mPerformer = performer;
    }

    protected void setConductor(String conductor) {
        mConductor = conductor;
    }

    protected void setDate(String date) {
        mDate = date;
    }

    protected void setReliability(int reliability) {
        mReliability = reliability;
    }

    protected void setLivestream(boolean livestream) {
        mLivestream = livestream;
    }

    protected void setDescr(String descr) {
        mDescr = descr;
    }

    protected void setSlogan(String slogan) {
        mSlogan = slogan;
    }

    protected void setLanguage(String language) {
        mLanguage = language;
    }

    protected void setPlace(String place) {
        mPlace = place;
    }

    protected void setUpnpClass(int upnpClass) {
        mUpnpClass = upnpClass;
    }

    /**
     * Returns false only when all thirteen checked strings are null or empty, since
     * TextUtils.isEmpty treats both the same. The artwork URL and the int and boolean fields are
     * not checked. So an entry with only a type and an artwork URL counts as unavailable.
     */
    public boolean isAvailable() {
        if (TextUtils.isEmpty(mArtist) &&
                TextUtils.isEmpty(mArtistDescr) &&
                TextUtils.isEmpty(mAlbum) &&
                TextUtils.isEmpty(mAlbumDescr) &&
                TextUtils.isEmpty(mGenre) &&
                TextUtils.isEmpty(mComposer) &&
                TextUtils.isEmpty(mPerformer) &&
                TextUtils.isEmpty(mConductor) &&
                TextUtils.isEmpty(mDate) &&
                TextUtils.isEmpty(mDescr) &&
                TextUtils.isEmpty(mSlogan) &&
                TextUtils.isEmpty(mLanguage) &&
                TextUtils.isEmpty(mPlace))
            return false;
        // One non-empty field is enough. For example, an entry whose only value is mGenre set to
        // "Jazz" returns true.
        return true;
    }
}
