/*
 * Drives the DAB radio screen. Play controls and progress are hidden. For a DAB play object, the
 * label, dynamic label, radio icon, source title and logo are filled in.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayDABScreen;
import com.mellelin.emaslib.middleware.AAMPlayDAB;
import com.mellelin.emaslib.middleware.AAMSource;

/**
 * Controller for PlayDAB view.
 * It handles only PlayDAB.
 */
public class PlayDABController extends PlaySeDMPController {
    PlayDABScreen mView;

    public PlayDABController(PlayDABScreen playDABScreen) {
        super(playDABScreen);

        mView = playDABScreen;
    }

    @Override
    protected void updatePlayDetails() {

        // Set before the type check, so they stay hidden even when the play object is not DAB.
        mView.hidePlayButton(true);
        mView.setProgressVisible(false);

        if (mPlay instanceof AAMPlayDAB) {
            handlePlayDAB((AAMPlayDAB) mPlay);

            AAMSource currentSource = mPlay.getCurrentSource();
            if (currentSource != null) {
                mView.setTitle(currentSource.getCustomName());
            }

            mView.setTitleLogo(mSourceImageProvider.getPlayTitleImage(mPlay));
        }
    }

    public void handlePlayDAB(AAMPlayDAB playDAB) {

        // A null or empty label falls back to the tuned frequency.
        if (playDAB.getLabel() != null && playDAB.getLabel().length() > 0){
            mView.setDetail1Text(playDAB.getLabel());
        } else {
            mView.setDetail1Text(formatFrequency(playDAB.getCurrentFrequency()));
        }

        mView.setDetail2Text(playDAB.getDynamicLabel());
        mView.setAlbumArtRes(R.drawable.ic_play_dab_radio);
    }

    String formatFrequency(long frequency) {
        // Divides by 1000 as a float, so 225648 becomes 225.648 before formatting; it uses the
        // same format string as FM.
        return mView.getResources().getString(R.string.play_fm_frequency_format, frequency / 1000.0f);
    }

    @Override
    public boolean isPlayInfoSupported() {
        return true;
    }
}
