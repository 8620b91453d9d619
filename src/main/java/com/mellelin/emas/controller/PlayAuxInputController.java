/*
 * Fills the aux-input play screen: after the inherited source-view update, the aux source's
 * numeric type picks a detail text and an album-art icon. A source of any other kind gets only the
 * inherited handling.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayAuxInputScreen;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceAuxInput;

/**
 * Controller for PlayAuxInput view.
 * It handles only PlayAuxInput.
 */
public class PlayAuxInputController extends BasePlayController {

    /**
     * The same screen passed to the base constructor, kept with its concrete type so the
     * aux-specific setters can be called.
     */
    PlayAuxInputScreen mView;

    public PlayAuxInputController(PlayAuxInputScreen playAuxInputScreen) {
        super(playAuxInputScreen);

        mView = playAuxInputScreen;
    }

    @Override
    protected void updatePlaySourceView(AAMSource aamSource) {
        super.updatePlaySourceView(aamSource);

        // Other source kinds skip the aux mapping, so the screen keeps whatever the base update
        // set.
        if (aamSource instanceof AAMSourceAuxInput) {
            handlePlayAuxInput((AAMSourceAuxInput)aamSource);
        }
    }

    /**
     * Types outside 1 to 6 match no case and leave the detail text and album art unchanged. For
     * example, type 2 shows the coaxial digital text with the digital line-in icon.
     */
    protected void handlePlayAuxInput(AAMSourceAuxInput aamSourceAuxInput) {

        // aux types 1-3 fill the first detail line, 4-6 the third
        switch (aamSourceAuxInput.getAuxType()) {
            case 1:
                mView.setDetail1Text(R.string.play_aux_analog);
                mView.setAlbumArtRes(R.drawable.ic_play_line_in);
                break;
            case 2:
                mView.setDetail1Text(R.string.play_aux_digital_coax);
                mView.setAlbumArtRes(R.drawable.ic_play_line_in_digital);
                break;
            case 3:
                mView.setDetail1Text(R.string.play_aux_digital_optical);
                mView.setAlbumArtRes(R.drawable.ic_play_line_in_digital);
                break;
            case 4:
                mView.setDetail3Text(R.string.play_aux_digital);
                mView.setAlbumArtRes(R.drawable.ic_play_line_in_digital);
                break;
            case 5:
                mView.setDetail3Text(R.string.play_aux_analog);
                mView.setAlbumArtRes(R.drawable.ic_play_line_in);
                break;
            case 6:
                mView.setDetail3Text(R.string.play_aux_general_input);
                mView.setAlbumArtRes(R.drawable.ic_play_line_in);
                break;
        }
    }
}
