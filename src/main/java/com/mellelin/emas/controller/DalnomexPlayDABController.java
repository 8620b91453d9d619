/*
 * Shows the DAB label, dynamic label and formatted current frequency on lines one to three, with
 * fixed radio artwork, through a screen reference kept under its own type.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DalnomexPlayDABScreen;
import com.mellelin.emaslib.middleware.AAMPlayDAB;

public class DalnomexPlayDABController extends PlayDABController {
    DalnomexPlayDABScreen mView;

    public DalnomexPlayDABController(DalnomexPlayDABScreen playDABScreen) {
        super(playDABScreen);
        mView = playDABScreen;
    }

    @Override
    public void handlePlayDAB(AAMPlayDAB playDAB) {
        mView.setDetail1Text(playDAB.getLabel());
        mView.setDetail2Text(playDAB.getDynamicLabel());
        mView.setDetail3Text(formatFrequency(playDAB.getCurrentFrequency()));
        mView.setAlbumArtRes(R.drawable.ic_play_dab_radio);
    }
}
