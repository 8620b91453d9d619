/*
 * Holds the data needed to resume: the content source, a flag saying whether that data is still
 * usable, and a flag for whether resume is done by pressing play. Anyone can read these values,
 * but only the package and subclasses can change them through the protected setters. All three
 * start as null or false.
 */
package com.mellelin.emaslib.middleware;

//--------------------------------------------------------------------------------------------------
//                           AAM: Resume data
//--------------------------------------------------------------------------------------------------
public class AAMDataResume {
    AAMSource mCurrentSource;                           // Content source
    boolean mResumeDataValid;                           // Valid data for resume
    boolean mPlayResume;                                // Resume by play

    //----------------------------------------------------------------------------------------------
    // Refresh resume data
    //
    public void refreshResumeData() {
        // Only the validity flag is cleared; the source and the play flag keep their values until
        // a setter replaces them, so callers should check isResumeDataValid before relying on
        // getCurrentSource.
        mResumeDataValid = false;
    }

    //----------------------------------------------------------------------------------------------
    // Get content source
    //
    public AAMSource getCurrentSource() {
        return mCurrentSource;
    }

    //----------------------------------------------------------------------------------------------
    // Check valid data for resume
    //
    public boolean isResumeDataValid() {
        return mResumeDataValid;
    }

    //----------------------------------------------------------------------------------------------
    // Check if resume is done by pressing play
    //
    public boolean isPlayResume() {
        return mPlayResume;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //
    protected void setCurrentSource(AAMSource source) {
        mCurrentSource = source;
    }

    protected void setResumeDataValid(boolean valid) {
        mResumeDataValid = valid;
    }

    protected void setPlayResume(boolean playResume) {
        mPlayResume = playResume;
    }
}
