/*
 * Browse screen for choosing a row, driven by a SelectRowController and without the parent's
 * additional controllers.
 */
package com.mellelin.emas.view;

import android.app.ActionBar;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BrowseController;
import com.mellelin.emas.controller.SelectRowController;

public class SelectRowFragment extends BrowseScreen {

	@Override
	protected BrowseController constructController() {
			return new SelectRowController(this);
	}

	@Override
	public void setTitle(String aTitle) {
		// The passed title is ignored: the action bar shows the add-at-position title, and nothing
		// happens when there is no action bar.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.add_at_position_title);
		}
	}

    /** --------------------------------------------------------------------------------------
     *  Overrides the additional controller setup to be empty.
     */
	@Override
	protected void constructAdditionalControllers() {
	}
}
