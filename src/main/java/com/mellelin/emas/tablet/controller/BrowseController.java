/*
 * Tablet variant of the shared browse controller that drives BrowseFragment. It hides the
 * fragment's back button when data is invalid, and resets scroll and reorder state when a new
 * source arrives on a non-empty list. It also maps the current source to an image resource for the
 * navigation bar.
 */
package com.mellelin.emas.tablet.controller;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.tablet.view.BrowseFragment;
import com.mellelin.emas.util.SourceImageProvider;

public class BrowseController extends com.mellelin.emas.controller.BrowseController {

	BrowseFragment mView;
	SourceImageProvider mSourceImageProvider;
	
	public BrowseController(BrowseFragment view) {
		super(view);
		mView = view;
		mSourceImageProvider = EmasApplication.getUiFactory().getSourceImageProvider();
	}

	@Override
	protected void handleDataInvalid() {
		mView.setBackButton(false);
	}

	/**
	 * On a non-empty list the old entries stay visible under a progress indicator instead of
	 * getting the default handling, and the inherited scroll flags are cleared so the next list
	 * does not keep the old scroll position.
	 */
	@Override
	protected void handleDataValidSource() {
		// an empty list gets the default handling
		if (mView.isEmptyList()) {
			super.handleDataValidSource();
		} else {
			mView.setBackButton(false);
			// show progress while the list of the new source is loaded
			mView.setProgressIndicator(true);
			// forget the last selected position
			mScrolledByUser = false;
			mDisableScrollToSelection = false;
			mView.setReorderMode(false);
		}
		
	}
	
	/**
	 * Returns 0 when no source is current; BrowseFragment hides its navigation image when it gets
	 * 0.
	 */
	public int getCurrentSourceImageRes() {
		int sourceImageRes = 0;
		if (mBrowse.getCurrentSource() != null) {
			sourceImageRes = mSourceImageProvider.getSourceImage(mBrowse.getCurrentSource());
		}
		return sourceImageRes;
	}
}
