package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.view.SelectRowFragment;
import com.mellelin.emas.view.SelectRowScreen;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.util.Log;

/**
 * Controller for row selection screens.
 */
public class SelectRowController extends BrowseController {
    /**
     * Same object handed to super, kept here with its concrete fragment type.
     */
    SelectRowFragment mView;

    // Receivers
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
    BackgroundBrowseReceiver mBackgroundBrowseReceiver = new BackgroundBrowseReceiver();

    /**
     * Default constructor
     *
     * @param view The reference to the view
     */
    public SelectRowController(SelectRowFragment view) {
        super(view);
        mView = view;
    }

    /**
     * Row selection has no parent level, so going up leaves the selection instead.
     */
    @Override
    public void browseParent() {
        // For top level in browsing, cancel the view instead
        cancelView();
    }

    @Override
    public void selectRow(AAMInfoSingleRow selectedItem) {
        // In select mode, a row has been selected and the result is delivered with the row number
        // as "position" extra
        Intent intent = new Intent();
        // The row number comes from the item itself, not from its position in the shown list.
        intent.putExtra("position", selectedItem.getRowNumber());

        // Two hosting cases: as its own SelectRowScreen activity the result ends the activity.
        // When embedded, the target fragment gets the result directly and nothing is finished
        // here.
        if (mView.getActivity() instanceof SelectRowScreen) {
            mView.getActivity().setResult(Activity.RESULT_OK, intent);
            mView.getActivity().finish();
        } else {
            mView.getTargetFragment().onActivityResult(mView.getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void start() {
        super.start();

        // Receive state change broadcast to cancel the view also for state changes
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
        // Both receivers are cancelled in stop(), after super.stop().
        mMiddleware.getNotification().receive(mBackgroundBrowseReceiver, "BackgroundBrowse");
    }

    @Override
    public void stop() {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
        mMiddleware.getNotification().cancelReceive(mBackgroundBrowseReceiver);
    }

    /**
     * Cancels the current view, either by finishing the activity or by notifying the target
     * fragment.
     */
    private void cancelView() {
        if (mView.getActivity() instanceof SelectRowScreen) {
            mView.getActivity().finish();
        } else {
            // A cancel carries no data intent.
            mView.getTargetFragment().onActivityResult(mView.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Row selection offers none of the list editing or playqueue actions.
     */
    @Override
    public boolean isReorderListSupported() {
        return false;
    }

    @Override
    public boolean isSearchSupported() {
        // Search not suited for row selection
        return false;
    }

    @Override
    public boolean isDeleteSupported() {
        return false;
    }

    @Override
    public boolean isRenameSupported() {
        return false;
    }

    @Override
    public boolean isPlayqueueSavePossible() {
        return false;
    }

    @Override
    public boolean isPlayqueueLoadPossible() {
        return false;
    }

    /**
     * Listener to the state change broadcast. Here it's used to cancel the row selection on any
     * state change.
     */
    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelView();
        }
    }

    /**
     * Receiver for background browse broadcast. Cancels the row selection in case the background
     * browse state is 2.
     */
    private class BackgroundBrowseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SelectRowController", "BACKGROUND_BROWSE");
            // Only background browse state 2 cancels; every other state is just logged.
            if (mMiddleware.getBackgroundBrowseState() == 2) {
                cancelView();
            }
        }
    }
}
