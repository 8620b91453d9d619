/*
 * Play screen for the aux input, built on BasePlayWithDetailsScreen with a PlayAuxInputController.
 * It shows the loading art and hides the playback and progress controls.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.view.View;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayAuxInputController;

public class PlayAuxInputScreen extends BasePlayWithDetailsScreen {
    
    @Override
    protected BasePlayController constructController() {
        return new PlayAuxInputController(this);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // This runs after super.onActivityCreated, so getView() already returns the inflated
        // layout.
        setAlbumArtRes(R.drawable.ic_play_loading);
        // Aux input has no playback or progress control
        getView().findViewById(R.id.playerButtons).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.progressControl).setVisibility(View.INVISIBLE);
    }
}
