/*
 * Long operation base for work that needs the current browse list loaded first. start registers
 * for "DataBrowseChanged" and requests rows 1 through getRowsToLoadCount. Each change notification
 * checks isAllRowsPreloaded and calls the subclass's onPreloadComplete when it holds, which can
 * happen again on later changes until stop unregisters. Cancelling narrows the row request to the
 * rows already available.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emaslib.middleware.AAMBrowse;
import com.mellelin.emaslib.util.Log;

/**
 * Loads all rows in the current list and automatically completes when all rows are loaded.
 */
public abstract class BrowsePreloadController extends LongOperationController {

	protected AAMBrowse mBrowse;
	
	public BrowsePreloadController(
			DialogProviderInterface dialogProvider,
			OnLongOperationCompleteListener completeListener) {
		super(dialogProvider, completeListener);
		mBrowse = mMiddleware.getBrowse();		
	}
	
	BroadcastReceiver mBrowseChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BrowsePreloadController", "DATA_BROWSE_CHANGED");
			if(isAllRowsPreloaded()) {
				Log.d("BrowsePreloadController", "onPreloadComplete");
				onPreloadComplete();
			}
		}

	};
	
	protected boolean isAllRowsPreloaded() {		
		// Done when enough playable rows are loaded or every row of the list is present. Example:
		// total 50 and a subclass limit of 20 finishes at 20 playable rows, while without a limit
		// a list whose 50 rows are all available finishes even if fewer are playable.
		return (mBrowse.getPlayableBrowseRowCount() >= getRowsToLoadCount()
			|| mBrowse.getCurrentlyAvailableRows() == mBrowse.getListTotalCount());
	}
	
	protected abstract void onPreloadComplete();			
	
	/**
	 * Defaults to the whole list; subclasses can lower it to preload only a prefix.
	 */
	protected int getRowsToLoadCount() {
		return (int) mBrowse.getListTotalCount();
	}

	@Override
	public void start() {
		super.start();
		mMiddleware.getNotification().receive(mBrowseChangeReceiver, "DataBrowseChanged");
	
		onStartPreload();
	}

	protected void onStartPreload() {
		mBrowse.needRows(1, getRowsToLoadCount());
	
	}

	@Override
	public void stop() {
		super.stop();
		mMiddleware.getNotification().cancelReceive(mBrowseChangeReceiver);

	}

	@Override
	protected void onCancel() {
		// Requests only the rows already held, rather than the full range asked for in
		// onStartPreload.
		mBrowse.needRows(1, mBrowse.getCurrentlyAvailableRows());
	}
	
}
