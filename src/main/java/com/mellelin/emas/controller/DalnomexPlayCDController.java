/*
 * Fills the four detail lines of the CD playback screen from the CD state. While a source loads,
 * all lines are cleared. With no disc, only the second line carries a message. Otherwise the lines
 * come from CD and track metadata, depending on whether CD info is supported.
 */
package com.mellelin.emas.controller;

import android.text.TextUtils;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DalnomexPlayCDScreen;
import com.mellelin.emaslib.middleware.AAMPlayCD;

/**
 * Dalnomex variant of the CD screen; it keeps its own typed reference to the screen so it can set all
 * four detail lines.
 */
public class DalnomexPlayCDController extends PlayCDController {
    /**
     * Same object as the screen handed to the base class, typed so the four detail setters are
     * reachable.
     */
    DalnomexPlayCDScreen mView;
    public DalnomexPlayCDController(DalnomexPlayCDScreen playCDScreen) {
        super(playCDScreen);
        mView = playCDScreen;
    }

    @Override
    protected void handleSourceLoadingState() {
        super.handleSourceLoadingState();
        mView.setDetail1Text("");
        mView.setDetail2Text("");
        mView.setDetail3Text("");
        mView.setDetail4Text("");
    }

    @Override
    public void handlePlayCD(AAMPlayCD playCD) {
        mView.setAlbumArtRes(R.drawable.ic_play_cd);
        // Progress is hidden exactly when there is no disc, matching the branch below.
        mView.setProgressVisible(!playCD.isNoCD());

        if (playCD.isNoCD()) {
            mView.setDetail1Text("");
            mView.setDetail2Text(mView.getResources().getString(R.string.play_cd_no_cd));
            mView.setDetail3Text("");
            mView.setDetail4Text("");
        } else {
            mView.updateProgress(playCD.getCurrentPlayTimeTrack(), playCD.getTotalPlayTimeCurrentTrack());

            if (playCD.isCDInfoSupported()) {
                // The track metadata artist wins and the CD artist is the fallback; if both are
                // null the line becomes an empty string.
                final String artist = playCD.getMetadata().getArtist() != null
                                    ? playCD.getMetadata().getArtist()
                                    : playCD.getCDArtist();
                mView.setDetail1Text(artist != null ? artist : "");
                mView.setDetail2Text(playCD.getCDTitle() != null ? playCD.getCDTitle() : "");
                mView.setDetail3Text(playCD.getMetadata().getTitle() != null ? playCD.getMetadata().getTitle() : "");
                // The track number line appears only when some artist text exists, so a disc
                // without artist data fills three lines at most.
                mView.setDetail4Text(TextUtils.isEmpty(artist) ? "" :
                        mView.getResources().getString(
                                R.string.play_cd_detail_default,
                                playCD.getMetadata().getOriginalTrackNumber()));
            } else {
                // Without CD info, only the track number string is shown, and it goes on line
                // three.
                mView.setDetail1Text("");
                mView.setDetail2Text("");
                mView.setDetail3Text(mView.getResources().getString(
                        R.string.play_cd_detail_default,
                        playCD.getMetadata().getOriginalTrackNumber()));
                mView.setDetail4Text("");
            }
        }
    }
}
