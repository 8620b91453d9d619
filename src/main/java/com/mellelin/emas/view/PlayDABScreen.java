/*
 * DAB play screen that reuses PlaySeDMPScreen with a PlayDABController and adds no menu items of
 * its own.
 */
package com.mellelin.emas.view;

import android.view.Menu;
import android.view.MenuInflater;

import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayDABController;

public class PlayDABScreen extends PlaySeDMPScreen {
    @Override
    protected BasePlayController constructController() {
        mController = new PlayDABController(this);
        return mController;
    }
    
    // No own menu items for this screen.
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only delegates, so the menu comes entirely from the parent screen.
        super.onCreateOptionsMenu(menu, inflater);
    }
    
}
