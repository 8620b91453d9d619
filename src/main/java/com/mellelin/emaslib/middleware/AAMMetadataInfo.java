/*
 * Holds one track's metadata, filled once by whichever constructor is called: one parses text
 * fields from tunneled metadata, the other copies already numeric fields and extra descriptive
 * text from play info. Three flags record whether any data, a usable total time and original track
 * numbers were obtained, so the int fields can be told apart from their default 0. The audio
 * format is kept as a numeric id, converted from text on the way in and back to text in
 * getAudioFormatString through the parser util singleton. Protected setters let package or
 * subclass code overwrite title, artist, album, time and track numbers afterwards.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANPlayInfo;
import com.mellelin.emaslib.netapi.core.AANParserUtil;
import com.mellelin.emaslib.tunneling.AATInfoMetadata;

/**
 * Metadata of a track, built either from tunneled metadata or from NetAPI play info
 */
public class AAMMetadataInfo {
    /**
     * Stays false only for the no-argument constructor; both data constructors set it to true as
     * their last statement, even when parsing of time or track numbers fails.
     */
    private boolean mDataAvailable = false;
    private boolean mTotalTimeInfoAvailable;
    private boolean mOriginalInfoAvailable;
    private String mTitle;
    private String mArtist;
    private String mArtistDescr;
    private String mAlbum;
    private String mAlbumDescr;
    private String mGenre;
    private int mTotalTimeInSeconds;
    private int mOriginalTrackNumber;
    private int mOriginalTotalTrackNumber;
    private int mAudioFormat;

    private String mPerfomer;
    private String mComposer;
    private String mConductor;
    private String mDate;
    private String mDescr;
    private String mSlogan;
    private String mLanguage;
    private String mPlace;
    private String mProgram;


    /**
     * Creates an empty object without available data
     */
    public AAMMetadataInfo() {
    }

    /**
     * Builds from tunneled metadata, where time, track numbers and format arrive as text.
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so a
     * missing value just clears the matching flag and leaves the int at 0.
     */
    public AAMMetadataInfo(AATInfoMetadata metadata) {
        mTitle = metadata.getTitle();
        mArtist = metadata.getArtist();
        mAlbum = metadata.getAlbum();
        mGenre = metadata.getGenre();
        try {
            mTotalTimeInSeconds = Integer.parseInt(metadata.getTotalTimeInSeconds());
            mTotalTimeInfoAvailable = true;
        } catch (NumberFormatException nfe) {
            mTotalTimeInfoAvailable = false;
        }
        try {
            // The two numbers share one flag: with track "7" and total "x", mOriginalTrackNumber
            // keeps 7 but the flag ends false, so neither number is reported as available.
            mOriginalTrackNumber = Integer.parseInt(metadata.getOriginalTrackNumber());
            mOriginalTotalTrackNumber = Integer.parseInt(metadata.getOriginalTotalTrackNumber());
            mOriginalInfoAvailable = true;
        } catch (NumberFormatException nfe) {
            mOriginalInfoAvailable = false;
        }
        // The format text becomes the numeric id the parser util uses, so both constructors store
        // the same kind of value and getAudioFormatString can map it back.
        mAudioFormat = AANParserUtil.getInstance().trackFormatId(metadata.getAudioFormat());

        mPerfomer = metadata.getPerformer();
        mComposer = metadata.getComposer();
        mConductor = metadata.getConductor();
        mDate = metadata.getDate();
        mDataAvailable = true;
    }

    /**
     * Time and format arrive as numbers here, so nothing is parsed. A total time above 0 is marked
     * available and the original info flag stays false. The total track count stays 0. The artist and album descriptions, description,
     * slogan, language, place and program are filled only by this constructor.
     */
    public AAMMetadataInfo(AANPlayInfo info) {
        mTitle = info.getTitle();
        mArtist = info.getArtist();
        mArtistDescr = info.getArtistDescr();
        mAlbum = info.getAlbum();
        mAlbumDescr = info.getAlbumDescr();
        mGenre = info.getGenre();
        mTotalTimeInSeconds = info.getTrackTime();
        mTotalTimeInfoAvailable = mTotalTimeInSeconds > 0;

        // The play index fills the track number slot, so getOriginalTrackNumber returns it even
        // though isOriginalInfoAvailable reports false.
        mOriginalTrackNumber = info.getPlayIndex();
        mAudioFormat = info.getFormat();

        mPerfomer = info.getPerfomer();
        mComposer = info.getComposer();
        mConductor = info.getConductor();
        mDate = info.getDate();
        mDescr = info.getDescr();
        mSlogan = info.getSlogan();
        mLanguage = info.getLanguage();
        mPlace = info.getPlace();
        mProgram = info.getProgram();

        mDataAvailable = true;
    }

    /**
     * @return <b>true</b> if data is available in this object
     */
    public boolean isDataAvailable() {
        return mDataAvailable;
    }

    public boolean isTotalTimeInfoAvailable() {
        return mTotalTimeInfoAvailable;
    }

    public boolean isOriginalInfoAvailable() {
        return mOriginalInfoAvailable;
    }

    public String getTitle() {
        return mTitle;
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

    public int getTotalTimeInSeconds() {
        return mTotalTimeInSeconds;
    }

    public int getOriginalTrackNumber() {
        return mOriginalTrackNumber;
    }

    public int getOriginalTotalTrackNumber() {
        return mOriginalTotalTrackNumber;
    }

    public int getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * Converts the stored id back to text through the shared parser util singleton on every call
     * rather than keeping the incoming string.
     */
    public String getAudioFormatString() {
        return AANParserUtil.getInstance().trackFormatStr(mAudioFormat);
    }

    public String getPerfomer() {
        return mPerfomer;
    }

    public String getComposer() {
        return mComposer;
    }

    public String getConductor() {
        return mConductor;
    }

    public String getDate() {
        return mDate;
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

    /**
     * The protected setters change only the value, never the flags: setting a total time on an
     * object built from unparsable text leaves isTotalTimeInfoAvailable false.
     */
    protected void setTotalTimeInSeconds(int totalTimeInSeconds) {
        mTotalTimeInSeconds = totalTimeInSeconds;
    }

    protected void setTitle(String title) {
        mTitle = title;
    }

    protected void setAlbum(String album) {
        mAlbum = album;
    }

    protected void setArtist(String artist) {
        mArtist = artist;
    }

    protected void setOriginalTrackNumber(int originalTrackNumber) {
        mOriginalTrackNumber = originalTrackNumber;
    }

    protected void setOriginalTotalTrackNumber(int originalTotalTrackNumber) {
        mOriginalTotalTrackNumber = originalTotalTrackNumber;
    }
}
