/*
 * Loads a stored play queue by name as a long operation with a progress dialog. start registers
 * for "PlayqueueLoadProgress" notifications, blocks browse row loading, starts the load and locks
 * state switching; stop undoes each of these. Progress updates the dialog text and completes the
 * operation when current reaches total. setPlayqueueName has to be called before start, because
 * start passes the name to the load.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emaslib.util.Log;

public class PlayqueueLoadController extends LongOperationController {
			
	String mPlayqueueName;
	
	BroadcastReceiver mLoadProgressReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			handleLoadProgress(intent);
		};
	};
	
	public PlayqueueLoadController(DialogProviderInterface dialogProvider, OnLongOperationCompleteListener onCompleteListener) {
		super(dialogProvider, onCompleteListener);
	}
	
	@Override
	public void start() {
		super.start();
		mMiddleware.getNotification().receive(mLoadProgressReceiver, "PlayqueueLoadProgress");
		mMiddleware.getBrowse().setBlockRowsLoad(true);
		mMiddleware.getSources().getPlayqueueSource().load(mPlayqueueName);
		mDialogProvider.lockStateSwitch(true);
	}
	
	@Override
	public void stop() {
		super.stop();
		mMiddleware.getBrowse().setBlockRowsLoad(false);
		mMiddleware.getNotification().cancelReceive(mLoadProgressReceiver);
		mDialogProvider.lockStateSwitch(false);
	}

	@Override
	void onCancel() {
		// Cancelling only asks the play queue source to stop loading; the cleanup is left to stop.
		mMiddleware.getSources().getPlayqueueSource().cancelLoad();
	}

	private void handleLoadProgress(Intent intent) {
		// Both values default to 0, so a notification without extras reads as 0/0 and completes
		// the operation.
		int current = intent.getIntExtra("current", 0);
		int total = intent.getIntExtra("total", 0);
		
		Log.i("PlayqueueLoadController", "LoadProgress " + current + "/" + total);
		
		updateProgressText(mDialogProvider.getActivity().getResources().getString(R.string.playqueue_load_progress, BaseController.getPlayqueueSourceName(), current, total));
		userActivity();
		
		// Completion depends on exact equality; a count that passes total without ever equalling
		// it does not complete.
		if (current == total) {
			complete();
		}
	}
	
	public String[] getStoredPlayqueueNames() {
		return mMiddleware.getSources().getPlayqueueSource().getStoredPlayqueues();
	}

	public void setPlayqueueName(String playqueueName) {
		mPlayqueueName = playqueueName;
	}

}
