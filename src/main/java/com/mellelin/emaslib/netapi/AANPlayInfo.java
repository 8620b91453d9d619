/*
 * Copies the now-playing data of a GetNowPlaying.PlayInfo into a holder of its own, one field per
 * item, which callers then read through the getters. The constructor calls a protected setter for
 * each of the 38 fields in declaration order, and the getters return the stored values unchanged.
 * Most names match the source getter, but a few change on the way in: getAlbumartUrl feeds
 * setAlbumArtUrl, getPerformer feeds setPerfomer and getState feeds setPlayState. No value is
 * checked, defaulted or converted, so nulls and raw integer codes reach callers as the source gave
 * them.
 */
package com.mellelin.emaslib.netapi;

import com.mellelin.emaslib.netapi.core.function.GetNowPlaying;

import java.util.Map;

/**
 * 再生情報を取り扱います。
 * プロパティにアクセスするには、対応するGetterを使用します。
 */
public class AANPlayInfo {

    /**
     * Fields are package-private, so other classes in this package can read or overwrite them
     * directly; the integer fields keep the codes exactly as received, and this class gives them
     * no meaning or range.
     */
    String mTitle;
    int mPlayTime;
    int mPlayIndex;
    int mFavouritesIndex;
    int mSeek2Time;
    int mNextAvailable;
    int mSamplerate;
    int mBitrate;
    int mChannels;
    int mFormat;
    /**
     * mTrackTime and mPlayTime are separate fields filled from getTrackTime and getPlayTime;
     * neither is derived from the other here.
     */
    int mTrackTime;
    int mType;
    String mStreamUrl;
    String mAlbumArtUrl;
    String mArtist;
    String mArtistDescr;
    String mAlbum;
    String mAlbumDescr;
    String mGenre;
    String mComposer;
    String mPerfomer;
    String mConductor;
    String mDate;
    int mContentBrowser;
    String mSourceName;
    int mPlayState;
    int mRepeat;
    int mRandom;
    int mPartyModeMasterClientNapState;
    String mDescr;
    String mSlogan;
    String mLanguage;
    String mPlace;
    String mProgram;
    int mAiabType;
    int mAiabService;
    String mAiabId;
    Map<String, String> mItemActions;

    /**
     * The source must be non-null, since every line calls a getter on it; afterwards this object
     * keeps no reference to the source itself, only to the values it returned, including the item
     * actions map.
     */
    public AANPlayInfo(GetNowPlaying.PlayInfo playInfo) {
        setTitle(playInfo.getTitle());
        setPlayTime(playInfo.getPlayTime());
        setPlayIndex(playInfo.getPlayIndex());
        setFavouritesIndex(playInfo.getFavouritesIndex());
        setSeek2Time(playInfo.getSeek2Time());
        setNextAvailable(playInfo.getNextAvailable());
        setSamplerate(playInfo.getSamplerate());
        setBitrate(playInfo.getBitrate());
        setChannels(playInfo.getChannels());
        setFormat(playInfo.getFormat());
        setTrackTime(playInfo.getTrackTime());
        setType(playInfo.getType());
        setStreamUrl(playInfo.getStreamUrl());
        // The source getter is spelled getAlbumartUrl; the value lands in mAlbumArtUrl.
        setAlbumArtUrl(playInfo.getAlbumartUrl());
        setArtist(playInfo.getArtist());
        setArtistDescr(playInfo.getArtistDescr());
        setAlbum(playInfo.getAlbum());
        setAlbumDescr(playInfo.getAlbumDescr());
        setGenre(playInfo.getGenre());
        setComposer(playInfo.getComposer());
        // The source's getPerformer feeds the field and setter spelled Perfomer, which is also the
        // spelling of the public getter callers must use.
        setPerfomer(playInfo.getPerformer());
        setConductor(playInfo.getConductor());
        setDate(playInfo.getDate());
        setContentBrowser(playInfo.getContentBrowser());
        setSourceName(playInfo.getSourceName());
        // getState on the source becomes mPlayState here and is read back with getPlayState.
        setPlayState(playInfo.getState());
        setRepeat(playInfo.getRepeat());
        setRandom(playInfo.getRandom());
        setPartyModeMasterClientNapState(playInfo.getPartyModeMasterClientNapState());
        setDescr(playInfo.getDescr());
        setSlogan(playInfo.getSlogan());
        setLanguage(playInfo.getLanguage());
        setPlace(playInfo.getPlace());
        setProgram(playInfo.getProgram());
        setAiabType(playInfo.getAiabType());
        setAiabService(playInfo.getAiabService());
        setAiabId(playInfo.getAiabId());
        // The map object returned by getItemActions is stored as is, and getItemActions on this
        // class hands back that same object, so a change made through one reference shows through
        // the other.
        setItemActions(playInfo.getItemActions());
    }

    // ------------------------------------------------------------------------------------------ //
    // Getters

    public String getTitle() {
        // Getters return fields directly with no null or default handling; a null title from the
        // source comes back null.
        return mTitle;
    }

    public int getPlayTime() {
        return mPlayTime;
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    public int getFavouritesIndex() {
        return mFavouritesIndex;
    }

    public int getSeek2Time() {
        return mSeek2Time;
    }

    public int getNextAvailable() {
        return mNextAvailable;
    }

    public int getSamplerate() {
        return mSamplerate;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getTrackTime() {
        return mTrackTime;
    }

    public int getType() {
        return mType;
    }

    public String getStreamUrl() {
        return mStreamUrl;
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

    public String getPerfomer() {
        return mPerfomer;
    }

    public String getConductor() {
        return mConductor;
    }

    public String getDate() {
        return mDate;
    }

    public int getContentBrowser() {
        return mContentBrowser;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public int getPlayState() {
        return mPlayState;
    }

    public int getRepeat() {
        return mRepeat;
    }

    public int getRandom() {
        return mRandom;
    }

    public int getPartyModeMasterClientNapState() {
        return mPartyModeMasterClientNapState;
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

    public String getProgram() {
        return mProgram;
    }

    public int getAiabType() {
        return mAiabType;
    }

    public int getAiabService() {
        return mAiabService;
    }

    public String getAiabId() {
        return mAiabId;
    }

    /**
     * Returns the stored map itself rather than a copy; it is null if the source gave null.
     */
    public Map<String, String> getItemActions() {
        return mItemActions;
    }

    // ------------------------------------------------------------------------------------------ //
    // Setters

    protected void setTitle(String title) {
        // Setters are plain assignments; calling one after construction changes what later getter
        // calls see, and no one holding this object is notified.
        mTitle = title;
    }

    protected void setPlayTime(int playTime) {
        mPlayTime = playTime;
    }

    protected void setPlayIndex(int playIndex) {
        mPlayIndex = playIndex;
    }

    protected void setFavouritesIndex(int favouritesIndex) {
        mFavouritesIndex = favouritesIndex;
    }

    protected void setSeek2Time(int seek2Time) {
        mSeek2Time = seek2Time;
    }

    protected void setNextAvailable(int nextAvailable) {
        mNextAvailable = nextAvailable;
    }

    protected void setSamplerate(int samplerate) {
        mSamplerate = samplerate;
    }

    protected void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    protected void setChannels(int channels) {
        mChannels = channels;
    }

    protected void setFormat(int format) {
        mFormat = format;
    }

    protected void setTrackTime(int trackTime) {
        mTrackTime = trackTime;
    }

    protected void setType(int type) {
        mType = type;
    }

    protected void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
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

    /**
     * Spelled Perfomer to match its field and getter; renaming it means changing all three plus
     * the constructor call.
     */
    protected void setPerfomer(String perfomer) {
        mPerfomer = perfomer;
    }

    protected void setConductor(String conductor) {
        mConductor = conductor;
    }

    protected void setDate(String date) {
        mDate = date;
    }

    protected void setContentBrowser(int contentBrowser) {
        mContentBrowser = contentBrowser;
    }

    protected void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    /**
     * Stores the value taken from the source's getState.
     */
    protected void setPlayState(int playState) {
        mPlayState = playState;
    }

    protected void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    protected void setRandom(int random) {
        mRandom = random;
    }

    protected void setPartyModeMasterClientNapState(int partyModeMasterClientNapState) {
        mPartyModeMasterClientNapState = partyModeMasterClientNapState;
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

    protected void setProgram(String program) {
        mProgram = program;
    }

    protected void setAiabType(int aiabType) {
        mAiabType = aiabType;
    }

    protected void setAiabService(int aiabService) {
        mAiabService = aiabService;
    }

    protected void setAiabId(String aiabId) {
        mAiabId = aiabId;
    }

    /**
     * Keeps the reference given, so the map is shared with whoever passed it in.
     */
    protected void setItemActions(Map<String, String> itemActions) {
        mItemActions = itemActions;
    }
}
