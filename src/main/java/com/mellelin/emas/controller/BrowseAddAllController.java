/*
 * Long operation that adds a list of browse rows to a target handle, either appended or inserted
 * at a row, optionally clearing the playqueue first and playing a row afterwards. The setters must
 * run before start, which reads the mode, handle, row and list and then sends the add. The result
 * comes back as a "PlayqueueItemsAdded" notification: its receiver completes the operation, shows
 * a toast, and in the play modes starts mPlayRow. The operation cannot be cancelled.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.middleware.AAMSourcePlayqueue;

import java.util.List;

public class BrowseAddAllController extends LongOperationController {
	
	public enum AddAllMode {
		ADD,
		ADD_AND_PLAY,
		REPLACE_ADD_AND_PLAY
	}

	/**
	 * ADD unless setMode changes it.
	 */
	AddAllMode mAddAllMode = AddAllMode.ADD;
	
	int mPlayRow;
	List<AAMInfoSingleRow> mAddRowList;
	short mAddToHandle;
	/**
	 * 0 means append with addCompleteList; any other value inserts at that row.
	 */
	int mAddAtRow;	
	BroadcastReceiver mAddToFavouritesResultReceiver;

	public BrowseAddAllController(DialogProviderInterface dialogProvider,
			OnLongOperationCompleteListener completeListener) {
		super(dialogProvider, completeListener);
		setIsCancelable(false);
		mAddToFavouritesResultReceiver = new  BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleAddToFavouritesResult(intent);				
			}
		};		
	}

	public void setMode(AddAllMode mode) {
		mAddAllMode = mode;
	}
	
	public void setAddToHandle(short addToHandle) {
		mAddToHandle = addToHandle;
	}
	
	public void setAddAtRow(int addAtRow) {
		mAddAtRow = addAtRow;
	}
	
	public void setAddRowList(List<AAMInfoSingleRow> addRowList) {
		mAddRowList = addRowList;
	}
	
	public void setPlayRow(int playRow) {
		mPlayRow = playRow;
	}

	@Override
	public void start() {
		super.start();
		// The receiver is registered before the add is sent, so the result notification is not
		// missed.
		mMiddleware.getNotification().receive(mAddToFavouritesResultReceiver, "PlayqueueItemsAdded");
		
		if(mAddAllMode == AddAllMode.REPLACE_ADD_AND_PLAY) {
			AAMSourcePlayqueue playqueueSource = mMiddleware.getSources().getPlayqueueSource();
			// The queue is cleared before the add call, so the new items replace the old contents.
			playqueueSource.clearAll();
		}
		if(mAddAtRow == 0) {
			mMiddleware.getBrowse().addCompleteList(mAddRowList, mAddToHandle);
		} else {
			mMiddleware.getBrowse().addCompleteListAtPosition(mAddRowList, mAddToHandle, 
					mAddAtRow);
		}
	}

	@Override
	public void stop() {
		super.stop();
		mMiddleware.getNotification().cancelReceive(mAddToFavouritesResultReceiver);
	}
	
	protected void handleAddToFavouritesResult(Intent intent) {
		// The operation completes first, whatever the outcome reported in the intent.
		complete();
		
		int addedAmount = intent.getIntExtra("AddedItemsCount", 0);
		boolean isFull = intent.getBooleanExtra("Full", false);
		boolean hasNonPlayable = intent.getBooleanExtra("NonPlayableItems", false);
		boolean hasInternalError = intent.getBooleanExtra("InternalError", false);

		// handle results		
		if(isFull || hasInternalError) { 
			handleErrorResult(addedAmount, isFull, hasInternalError);
		} else { 
			handleAddToFavouritesSuccessResult(addedAmount, hasNonPlayable);
		}		
		
		// Playback depends only on items having been added without an internal error, so a full
		// queue that still took some items plays as well. Example: full, 3 added, ADD_AND_PLAY
		// gives the full-error toast for 3 items and then plays mPlayRow.
		if(!hasInternalError && addedAmount > 0) {
			switch(mAddAllMode) {
			case ADD_AND_PLAY:
			case REPLACE_ADD_AND_PLAY:
				AAMSourcePlayqueue playqueue = mMiddleware.getSources().getPlayqueueSource(); 
				playqueue.playListItem(mPlayRow);
				break;
			default: 
				break;
			}
		}
	}
	
	private void handleAddToFavouritesSuccessResult(int addedAmount,
			boolean hasNonPlayable) {
		Resources resources = mDialogProvider.getActivity().getResources(); 
		String message = resources.getString(R.string.playqueue_add_all_success, addedAmount);
		Toast.makeText(mDialogProvider.getActivity(), message, Toast.LENGTH_LONG).show();
	}


	private void handleErrorResult(int addedAmount, boolean isFull, boolean hasInternalError) {
		String message = null;
    	
    	// When both flags are set, the full message is chosen and includes the playqueue source
    	// name and the added count.
    	if(isFull) {
    		message = mDialogProvider.getActivity().getString(R.string.playqueue_add_all_error_full,
    				BaseController.getPlayqueueSourceName(),
    				addedAmount);
    	} else if(hasInternalError) {
    		message = mDialogProvider.getActivity().getString(R.string.playqueue_add_all_error);
    	}    	
    	if(message != null) {
    		Toast.makeText(mDialogProvider.getActivity(), message, Toast.LENGTH_LONG).show();
    	}
    	
	}


}
