/*
 * Browse screen for search results that keeps a typed reference to its DalnomexSearchController
 * and trims the add-to-playqueue context menu while a search is active.
 */
package com.mellelin.emas.view;

import android.view.ContextMenu;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.DalnomexSearchController;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;

/**
 * Dalnomex adaptation of the parent class.
 */
public class DalnomexSearchFragment extends DalnomexBrowseScreen {

	protected DalnomexSearchController mController;

	@Override
	protected BrowseController constructController() {
			return new DalnomexSearchController(this);
	}

	@Override
	protected void onControllerCreated(BaseController aController) {
		super.onControllerCreated(aController);
		mController = (DalnomexSearchController)aController;
	}

	@Override
	protected void constructAddToPlayqueueMenuItems(AAMInfoSingleRow aAAMInfo, ContextMenu aContextMenu) {
		super.constructAddToPlayqueueMenuItems(aAAMInfo, aContextMenu);
		// The parent builds all items first; the four add-all entries are then hidden, so the
		// add-all variants are not offered over search results.
		if (mController.isSearchActive()) {
			doMenuItemVisible(aContextMenu, R.id.playqueueAddAll, false);
			doMenuItemVisible(aContextMenu, R.id.playqueueAddAllAndPlay, false);
			doMenuItemVisible(aContextMenu, R.id.playqueueAddAllNext, false);
			doMenuItemVisible(aContextMenu, R.id.playqueueAddAllAtPosition, false);
		}
	}

}
