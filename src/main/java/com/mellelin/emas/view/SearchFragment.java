package com.mellelin.emas.view;

import android.view.ContextMenu;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.SearchController;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;

/** ----------------------------------------------------------------------------------------------
 * Fragment for displaying search results.
 */
public class SearchFragment extends BrowseScreen {

	// Extras used in this class, when receiving an intent with this class as a target
    public static final String EXTRA_SEARCH_TEXT = "search_text";
    public static final String EXTRA_SEARCH_TYPE = "search_type";
    public static final String EXTRA_CASE_SENSITIVE = "case_sensitive";
    public static final String EXTRA_ADDITIONAL_CACHE_ID = "additional_cache_id";

	/**
	 * Typed controller reference, set in onControllerCreated and used to check the search state.
	 */
	protected SearchController mController;

	@Override
	protected BrowseController constructController() {
			return new SearchController(this);
	}

	@Override
	protected void onControllerCreated(BaseController aController) {
		super.onControllerCreated(aController);
		mController = (SearchController)aController;
	}

    /** --------------------------------------------------------------------------------------
     *  Builds the Add To Playqueue items of the context menu and hides the "All" items
     *  while a search is active.
     */
    @Override
    protected void constructAddToPlayqueueMenuItems(AAMInfoSingleRow aAAMInfo, ContextMenu aContextMenu) {
    	// The parent must build the items first, since only existing items can be hidden.
    	super.constructAddToPlayqueueMenuItems(aAAMInfo, aContextMenu);

    	// Override the "All" menu items of the base class
    	if (mController.isSearchActive()) {
    		doMenuItemVisible(aContextMenu, R.id.playqueueAddAll, false);
    		doMenuItemVisible(aContextMenu, R.id.playqueueAddAllAndPlay, false);
    		doMenuItemVisible(aContextMenu, R.id.playqueueAddAllNext, false);
    		doMenuItemVisible(aContextMenu, R.id.playqueueAddAllAtPosition, false);
    	}
    }

}
