/*
 * Saves the rows of the play queue under a name. If the play queue is the current browse source
 * and all its rows are loaded, start saves and completes at once. Otherwise a preload from the
 * base class runs first, and the save happens when the preload completes. In async mode, the
 * middleware switches to a background browse of the play queue when the preload starts, and
 * switches back in stop.
 */
package com.mellelin.emas.controller;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emaslib.middleware.AAMSourcePlayqueue;
import com.mellelin.emaslib.util.Log;

public class PlayqueueStoreController extends BrowsePreloadController {
			
	String mPlayqueueName;
	boolean mAsyncMode;
	
	public PlayqueueStoreController(DialogProviderInterface dialogProvider, OnLongOperationCompleteListener onCompleteListener) {
		super(dialogProvider, onCompleteListener);
		setDefaultProgressText(R.string.playqueue_save_progress);
	}	
	
	@Override
	public void start() {
		Log.d("PlayqueueStoreController", "start");		
		// Async mode is forced when the current source is not the play queue; once set, it stays
		// true for later starts of this instance.
		mAsyncMode = mAsyncMode || !(mBrowse.getCurrentSource() instanceof AAMSourcePlayqueue);
		// For example, with 40 of 100 rows loaded, the remaining rows are preloaded before saving.
		if (mAsyncMode || (mBrowse.getCurrentlyAvailableRows() < mBrowse.getListTotalCount())) {
			activatePreload();
		} else {
			// On this path super.start is never called, so the operation completes without a
			// preload.
			doPlayqueueSave();
			complete();
		}
	}
	
	private void activatePreload() {
		Log.d("PlayqueueStoreController", "activatePreload");
		super.start();
		updateProgressText(mDialogProvider.getActivity().getString(R.string.playqueue_save_progress, BaseController.getPlayqueueSourceName()));
	}
	

	@Override
	protected void onStartPreload() {
		if (mAsyncMode) {
			Log.d("PlayqueueStoreController", "onStartPreload async");
			// Paired with the call using 2 in stop; mBrowse is fetched again after the switch, so
			// the preload and the save use the background browse.
			mMiddleware.activateBrowseBackground(1);
			mBrowse = mMiddleware.getBrowse();
			mBrowse.setCurrentSource(mMiddleware.getSources().getPlayqueueSource());
		}
		super.onStartPreload();
	}
	
	
	@Override
	public void stop() {
		super.stop();
		if (mAsyncMode) {
			mMiddleware.activateBrowseBackground(2);
		}
	}

	@Override
	protected void onPreloadComplete() {
		doPlayqueueSave();
		complete();
	}

	private void doPlayqueueSave() {
		// If the source is not the play queue, nothing is saved, yet the caller still calls
		// complete.
		if (mBrowse.getCurrentSource() instanceof AAMSourcePlayqueue) {
			mMiddleware.getSources().getPlayqueueSource().save(mPlayqueueName, mBrowse.getBrowseRowArray());
		}
	}

	public void setPlayqueueName(String playqueueName) {
		mPlayqueueName = playqueueName;
	}

	/**
	 * Forces the playqueue to be loaded in a background browse and saved from there,
	 * even when it is the current browse source.
	 */
	public void forceAsyncMode() {
		mAsyncMode = true;		
	}
	
	
}
