/*
 * Drives the FM radio screen. Play controls and progress are hidden. For an FM play object, the
 * station name or frequency, radio text, radio icon, source title and logo are filled in.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayFMScreen;
import com.mellelin.emaslib.middleware.AAMPlayFM;
import com.mellelin.emaslib.middleware.AAMSource;

/**
 * Controller for PlayFM view.
 * It handles only PlayFM.
 */
public class PlayFMController extends PlaySeDMPController{
    PlayFMScreen mView;

    public PlayFMController(PlayFMScreen playFMScreen) {
        super(playFMScreen);

        mView = playFMScreen;
    }

    @Override
    protected void updatePlayDetails() {

        // Runs before the type check, so these stay hidden for any play object.
        mView.hidePlayButton(true);
        mView.setProgressVisible(false);

        if (mPlay instanceof AAMPlayFM) {
            handlePlayFM((AAMPlayFM) mPlay);

            AAMSource mSource = mPlay.getCurrentSource();
            if (mSource != null) {
                mView.setTitle(mSource.getCustomName());
            }

            mView.setTitleLogo(mSourceImageProvider.getPlayTitleImage(mPlay));
        }
    }

    public void handlePlayFM(AAMPlayFM playFM) {

        // An absent or empty programme service name falls back to the formatted frequency.
        if (playFM.getProgramServiceName() != null && playFM.getProgramServiceName().length() > 0){
            mView.setDetail1Text(playFM.getProgramServiceName());
        } else {
            mView.setDetail1Text(formatFrequency(playFM.getCurrentFrequency()));
        }

        mView.setDetail2Text(playFM.getRadioText());
        mView.setAlbumArtRes(R.drawable.ic_play_fm_radio);
    }

    String formatFrequency(long frequency) {
        // For example, 98500 becomes 98.5 before it is passed to the format string.
        return mView.getResources().getString(R.string.play_fm_frequency_format, frequency / 1000.0f);
    }

    @Override
    public boolean isPlayInfoSupported() {
        return true;
    }
}
