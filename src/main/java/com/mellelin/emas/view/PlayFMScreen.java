/*
 * FM play screen that reuses PlaySeDMPScreen with a PlayFMController and adds no menu items of its
 * own.
 */
package com.mellelin.emas.view;

import android.view.Menu;
import android.view.MenuInflater;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayFMController;

public class PlayFMScreen extends PlaySeDMPScreen {
    @Override
    protected BasePlayController constructController() {
        mController = new PlayFMController(this);
        return mController;
    }
    
    // No own menu items for this screen.
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only delegates, so the menu is the parent screen's unchanged.
        super.onCreateOptionsMenu(menu, inflater);
    }
    
}
