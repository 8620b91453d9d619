/*
 * Reads a track's metadata as twelve consecutive strings and exposes each through a getter. Every
 * field, including playing time and track numbers, stays a string without parsing.
 */
package com.mellelin.emaslib.tunneling;

import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class AATInfoMetadata {
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mGenre;
    private String mTotalTimeInSeconds;
    private String mOriginalTrackNumber;
    private String mOriginalTotalTrackNumber;
    private String mAudioFormat;
    private String mPerformer;
    private String mComposer;
    private String mConductor;
    private String mDate;

    /**
     * The order of these reads is the wire order, so moving one line shifts every later value into
     * the wrong field. An IOException partway through propagates and no object is built.
     */
    public AATInfoMetadata(DataInputStream stream) throws IOException {
        mTitle = AATUtil.readString(stream);
        mArtist = AATUtil.readString(stream);
        mAlbum = AATUtil.readString(stream);
        mGenre = AATUtil.readString(stream);
        // Duration is kept as text, so any numeric use needs parsing by the caller.
        mTotalTimeInSeconds = AATUtil.readString(stream);
        mOriginalTrackNumber = AATUtil.readString(stream);
        mOriginalTotalTrackNumber = AATUtil.readString(stream);
        mAudioFormat = AATUtil.readString(stream);
        mPerformer = AATUtil.readString(stream);
        mComposer = AATUtil.readString(stream);
        mConductor = AATUtil.readString(stream);
        mDate = AATUtil.readString(stream);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getTotalTimeInSeconds() {
        return mTotalTimeInSeconds;
    }

    public String getOriginalTrackNumber() {
        return mOriginalTrackNumber;
    }

    public String getOriginalTotalTrackNumber() {
        return mOriginalTotalTrackNumber;
    }

    public String getAudioFormat() {
        return mAudioFormat;
    }

    public String getPerformer() {
        return mPerformer;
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
}
