package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emas.view.SourceScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceLocal;
import com.mellelin.emaslib.middleware.AAMSourceMyFiles;

import java.util.List;

/**
 * Controller for the source screen.
 */
public class SourceController extends BaseController {
    SourceScreen mView;

    // Request codes to distinguish between load and save playqueue operations
    static final int LOAD_PLAYQUEUE_REQUEST = 1;
    static final int SAVE_PLAYQUEUE_REQUEST = 2;

    // Receivers
    SourceChangeReceiver mSourceChangeReceiver = new SourceChangeReceiver();
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
    SingleSourceChangeReceiver mSingleSourceChangeReceiver = new SingleSourceChangeReceiver();
    ConnectionStateChangeReceiver mConnectionStateChangeReceiver =
            new ConnectionStateChangeReceiver();

    // List of available sources
    List<AAMSource> mSourceList;

    /**
     * Default constructor.
     *
     * @param view The reference to the view.
     */
    public SourceController(SourceScreen view) {
        mView = view;
    }

    @Override
    public void start() {
        super.start();

        // Set the receivers to get notified about certain changes
        mMiddleware.getNotification().receive(mSourceChangeReceiver, "DataSourceChanged");
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
        mMiddleware.getNotification().receive(mSingleSourceChangeReceiver, "SingleSourceUpdated");
        mMiddleware.getNotification().receive(mConnectionStateChangeReceiver,
                "BTConnectionStateChanged");

        // Initialize the source list
        updateSourceList();
    }

    @Override
    public void stop() {
        super.stop();

        // Cancel all receive subscriptions
        mMiddleware.getNotification().cancelReceive(mSourceChangeReceiver);
        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
        mMiddleware.getNotification().cancelReceive(mSingleSourceChangeReceiver);
        mMiddleware.getNotification().cancelReceive(mConnectionStateChangeReceiver);

        // Close possibly shown dialog, for automemory progress
        ((DialogProviderInterface) mView.getActivity()).closeLongOperationDialog();
    }

    @Override
    protected Activity getActivity() {
        if (mView != null) {
            return mView.getActivity();
        }
        return null;
    }

    /**
     * Called whenever a source item is selected.
     *
     * @param position The position of source item in list.
     */
    public void selectSource(int position) {
        // position indexes mSourceList as last set by updateSourceList(). It is refreshed only in
        // the connected, non-standby branch, so while an empty list is shown it still holds the
        // previous array.
        AAMSource source = mSourceList.get(position);

        if (source instanceof AAMSourceMyFiles) {
            // When selecting local source, check first whether permission to storage is granted. In
            // case it is not, request it and skip the source selection.
            String permission = Build.VERSION.SDK_INT >= 33
                    ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";

            // API 33 and above need READ_MEDIA_AUDIO, older levels READ_EXTERNAL_STORAGE.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The pause caused by the permission request is expected
                EmasApplication.getConnectionManagement().setPauseExpected(true);
                // Request code 1. The selection is dropped, not retried; the user has to select
                // again after granting.
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 1);
                return;
            }
        }

        mMiddleware.getSources().selectSource(source);
    }

    /**
     * Update source list.
     */
    protected void updateSourceList() {
        // Skip the update while the view is detached or being removed
        if (mView.isDetached() || mView.isRemoving()) {
            return;
        }

        // Not connected: show empty list with a hint
        if (!mMiddleware.getDeviceConnection().isConnected()) {
            mView.setEmptyText(R.string.not_connected);
            // A null list makes the view fall back to the empty text set just before.
            mView.updateSourceList(null);
        } else if (mMiddleware.getCurrentState() == AAMEnum.STATE_STANDBY) {
            // Standby: show the standby indicator text
            mView.setEmptyText(getStandbyIndicator((mView.getActivity())));

            mView.updateSourceList(null);
        } else {
            // Update source list
            mSourceList = mMiddleware.getSources().getVisibleSourceArray();
            mView.updateSourceList(mSourceList);
        }
    }

    /**
     * Checks whether eject button for given source should be visible. According to source status,
     * indicates on whether source is ejectable or not.
     *
     * @param sourceItem The source item to be checked.
     * @return true if eject button should be shown otherwise false.
     */
    public boolean isEjectButtonVisible(AAMSource sourceItem) {
        // Any status other than 0 shows the button, but eject() acts only on statuses 1 to 5.
        return sourceItem.getRemovableMediaStatusValue() != 0;
    }


    /**
     * Rebuilds the list with the current state after a configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Update source list
        updateSourceList();
    }

    /**
     * Starts HTTP server and media server.
     */
    public void startMediaServer() {
        mMiddleware.startHttpServer();
        mMiddleware.startMediaServer();
    }

    /**
     * Selects my files source.
     */
    public void selectMyFilesSource() {
        // My files source uses local handle 1
        AAMSourceLocal source = mMiddleware.getSources().getLocalSourceForHandle((short) 1);
        source.select();
    }

    /**
     * Handles automemory status display. In case automemory has finished running, the progress
     * dialog is hidden. Otherwise, the automemory progress is shown and updated as it alters.
     *
     * @param item The source whose automemory status is handled.
     */
    private void handleAutomemoryStatus(AAMSource item) {
        DialogProviderInterface dialogProvider = (DialogProviderInterface) mView.getActivity();

        // getActivity() is null once the fragment is detached; then the dialog is left as it is.
        if (dialogProvider != null) {
            if (item.isAutomemoryRunning()) {
                // Called again on each source update, so the same dialog text tracks the changing
                // automemory status.
                dialogProvider.showLongOperationDialog(mView.getString(R.string.automemory_progress_format,
                        item.getCustomName(), item.getAutomemoryStatus()), null);
            } else {
                dialogProvider.closeLongOperationDialog();
            }
        }
    }

    @Override
    protected void handleConnectionChanged(int connectionState) {
        super.handleConnectionChanged(connectionState);

        // Refresh after the base handling so the list switches between "not connected" and the
        // source list.
        updateSourceList();
    }

    @Override
    protected void handleBusy(boolean busy) {
        // Skip while the view is detached or being removed
        if (mView.isDetached() || mView.isRemoving()) {
            return;
        }

        mView.setProgressIndicator(busy);
    }

    /**
     * Checks whether power on is possible or not. In standby the power on menu item should be
     * visible.
     *
     * @return true if power on is possible, otherwise false.
     */
    public boolean isPowerOnVisible() {
        return mMiddleware.getCurrentState() == AAMEnum.STATE_STANDBY;
    }

    /**
     * Checks whether power off is possible or not. See {@link SourceController#isPowerOnVisible()}.
     *
     * @return true if power off is possible, otherwise false.
     */
    public boolean isPowerOffVisible() {
        // Power off is not offered in states 0, 1 (standby) and 255
        short currentState = mMiddleware.getCurrentState();
        // 255 is also the value StateChangeReceiver falls back to when a state extra is missing.
        return !(currentState == AAMEnum.STATE_STANDBY ||
                currentState == AAMEnum.STATE_NOT_CONNECTED ||
                currentState == 255);
    }

    /**
     * Powers on.
     */
    public void powerOn() {
        mMiddleware.setPower(true);
    }

    /**
     * Powers off.
     */
    public void powerOff() {
        mMiddleware.setPower(false);
    }

    /**
     * Renames a source item according to given name.
     *
     * @param sourceItem The source item to be renamed.
     * @param newName    The new name of source item.
     */
    public void renameSource(AAMSource sourceItem, String newName) {
        sourceItem.setCustomizedName(newName);
    }

    /**
     * Ejects or re-attaches a given source by changing its removable media system state
     * according to its current status.
     *
     * @param sourceItem The source item to be eject.
     */
    public void eject(AAMSource sourceItem) {
        // Check current status
        short status = sourceItem.getRemovableMediaStatusValue();

        // Toggle: status 1 requests state 2; statuses 2 to 5 request state 1; any other status, 0
        // included, does nothing.
        if (status == 1) {
            sourceItem.setRemovableMediaSystemState((short) 2);
        } else if (status == 2 ||
                status == 3 ||
                status == 4 ||
                status == 5) {
            sourceItem.setRemovableMediaSystemState((short) 1);
        }
    }

    /**
     * Checks whether playqueue load is possible or not. It is only possible in case the number of
     * stored playqueues is higher than 0.
     *
     * @return true if playqueue load is possible, otherwise false.
     */
    public boolean isPlayqueueLoadPossible() {
        // Only possible if there's at least one stored playqueue
        return mMiddleware.getSources().getPlayqueueSource().getStoredPlayqueueCount() > 0;
    }

    /**
     * Checks whether playqueue save is possible. This is only possible in case number of items is
     * higher than 0.
     *
     * @return true if playqueue save is possible, otherwise false.
     */
    public boolean isPlayqueueSavePossible() {
        // Only possible if there's at least one entry in playqueue
        return mMiddleware.getSources().getPlayqueueSource().getItemCount() > 0;
    }

    /**
     * Checks whether playqueue clear is possible. This is only possible in case number of items is
     * higher than 0.
     *
     * @return true if playqueue clear is possible, otherwise false.
     */
    public boolean isPlayqueueClearPossible() {
        // Only possible if there's at least one entry in playqueue
        return mMiddleware.getSources().getPlayqueueSource().getItemCount() > 0;
    }

    /**
     * Will remove all playqueue entries by passing "clear all" request to playqueue source.
     */
    public void playqueueClear() {
        // The clear runs only when the view invokes this Runnable; otherwise nothing is cleared.
        mView.confirmSavePlayqueue(new Runnable() {
            @Override
            public void run() {
                mMiddleware.getSources().getPlayqueueSource().clearAll();
            }
        });
    }


/* Receivers */

    /**
     * Receiver for the single source change broadcast which is triggered when a single source has
     * been changed.
     */
    private class SingleSourceChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update source list
            updateSourceList();

            // Get the handle of triggering source
            short handle = intent.getShortExtra("source", (short) 0);

            // Get corresponding source
            AAMSource item = mMiddleware.getSources().getSourceForHandle(handle);

            // The list has already been refreshed; only the automemory dialog depends on a
            // resolvable source. A missing extra gives handle 0.
            if (item == null) {
                return;
            }

            // Show or hide automemory progress
            handleAutomemoryStatus(item);
        }
    }

    /**
     * Receiver for the source change broadcast which is triggered when source list has been updated
     * or new source added.
     */
    private class SourceChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSourceList();
        }
    }

    /**
     * Receiver for the state change broadcast which is triggered when device has changed
     * state. Here it's used to show the correct text indicating current standby mode of device.
     */
    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With 255 as default, a broadcast without state extras never matches standby (1) and
            // causes no update.
            short previousState = intent.getShortExtra("AAMPreviousState", (short) 255);
            short newState = intent.getShortExtra("AAMNewState", (short) 255);

            // In case we've been in or gone to standby, update source list UI.
            if (previousState == 1 ||
                    newState == 1) {
                // Only transitions into or out of standby change the empty text, so other state
                // changes skip the rebuild.
                updateSourceList();
            }
        }
    }

    /**
     * Receiver for the Bluetooth connection state change broadcast which is triggered when
     * Bluetooth connection state has changed.
     */
    private class ConnectionStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSourceList();
        }
    }
}
