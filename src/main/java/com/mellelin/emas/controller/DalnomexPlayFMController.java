/*
 * Shows the FM service name, radio text and formatted current frequency on lines one to three,
 * with fixed radio artwork, through a screen reference kept under its own type.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DalnomexPlayFMScreen;
import com.mellelin.emaslib.middleware.AAMPlayFM;

public class DalnomexPlayFMController extends PlayFMController {
    DalnomexPlayFMScreen mView;

    public DalnomexPlayFMController(DalnomexPlayFMScreen playFMScreen) {
        super(playFMScreen);
        mView = playFMScreen;
    }

    @Override
    public void handlePlayFM(AAMPlayFM playFM) {
        mView.setDetail1Text(playFM.getProgramServiceName());
        mView.setDetail2Text(playFM.getRadioText());
        mView.setDetail3Text(formatFrequency(playFM.getCurrentFrequency()));
        mView.setAlbumArtRes(R.drawable.ic_play_fm_radio);
    }
}
