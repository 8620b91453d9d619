/*
 * Drives the CD play screen. When the inherited play object is a CD player, handlePlayCD sets the
 * disc icon, the progress and two detail lines, and the source name and logo become the title.
 * While a source is loading, both detail lines are cleared, and play info is reported as
 * unsupported.
 */
package com.mellelin.emas.controller;

import android.text.TextUtils;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayCDScreen;
import com.mellelin.emaslib.middleware.AAMPlayCD;
import com.mellelin.emaslib.middleware.AAMSource;

/**
 * Controller for PlayCD view.
 * It handles only PlayCD.
 */
public class PlayCDController extends PlaySeDMPController {
    PlayCDScreen mView;

    public PlayCDController(PlayCDScreen playCDScreen) {
        super(playCDScreen);

        mView = playCDScreen;
    }

    @Override
    protected void updatePlayDetails() {
        if (mPlay instanceof AAMPlayCD) {
            handlePlayCD((AAMPlayCD)mPlay);

            AAMSource currentSource = mPlay.getCurrentSource();
            if (currentSource != null) {
                mView.setTitle(currentSource.getCustomName());
            }

            mView.setTitleLogo(mSourceImageProvider.getPlayTitleImage(mPlay));
        }
    }

    @Override
    protected void handleSourceLoadingState() {
        super.handleSourceLoadingState();

        // Clears leftover track text after the inherited loading handling runs.
        mView.setDetail1Text("");
        mView.setDetail2Text("");
    }

    public void handlePlayCD(AAMPlayCD playCD) {
        mView.setAlbumArtRes(R.drawable.ic_play_cd);
        // Progress is shown only when a disc is present.
        mView.setProgressVisible(!playCD.isNoCD());

        if (playCD.isNoCD()) {
            mView.setDetail1Text("");
            mView.setDetail2Text(mView.getResources().getString(R.string.play_cd_no_cd));
        } else {
            mView.updateProgress(playCD.getCurrentPlayTimeTrack(), playCD.getTotalPlayTimeCurrentTrack());

            if (playCD.isCDInfoSupported()) {

                mView.setDetail1Text(prepareDetail1(playCD));
                // A null title is shown as an empty string.
                mView.setDetail2Text(playCD.getMetadata().getTitle() == null ? "" : playCD.getMetadata().getTitle());

            } else {
                // Without CD info, only the original track number is formatted into the default
                // detail text.
                mView.setDetail1Text(mView.getResources().getString(R.string.play_cd_detail_default, playCD.getMetadata().getOriginalTrackNumber()));
                mView.setDetail2Text("");
            }
        }
    }

    /**
     * The artist falls back from track metadata to the disc artist. For example, artist "A" and
     * album "B" give "A: B"; if only one is present it is shown alone, and if neither is present
     * the result is an empty string.
     */
    private String prepareDetail1(AAMPlayCD playCD) {
        String artist = playCD.getMetadata().getArtist();
        if(TextUtils.isEmpty(artist)) {
         artist = playCD.getCDArtist();
        }
        String album = playCD.getCDTitle();
        String result = "";

        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
            result = artist + ": " + album;
        } else if (!TextUtils.isEmpty(artist)){
            result = artist;
        } else if (!TextUtils.isEmpty(album)) {
            result = album;
        }

        return result;
    }

    @Override
    public boolean isPlayInfoSupported() {
        return false;
    }
}
