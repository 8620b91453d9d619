/*
 * Keeps the action-bar tab selection in step with the middleware's current state in both
 * directions. When the user changes tab, tabChanged asks the middleware for a matching state. When
 * a "StateChanged" notification arrives, handleStateChange selects the tab that fits the new
 * state. start registers three notification receivers and syncs the tab once, and stop unregisters
 * them. mTabSwitchLocked suspends state-driven tab moves until lockTabSwitch(false) resyncs, while
 * mCurrentPositionInvokedByUser keeps a user's pick of tab 0 from being overridden on resync. The
 * class also steps host volume up and down, capped by an app volume limit when one is enabled.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.controller.settings.BaseSettingsController;
import com.mellelin.emas.controller.settings.UpdateController;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.setting.AAMSettingAppVolumeLimitation;
import com.mellelin.emaslib.middleware.setting.AAMSettingVolumeControl;

public class MainController extends BaseController {

    MainScreen mView;
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
    UpdateStateReceiver mUpdateStateReceiver = new UpdateStateReceiver();
    PartymodeStateReceiver mPartymodeStateReceiver = new PartymodeStateReceiver();
    AAMSettingVolumeControl mVolumeControl;
    /**
     * Index of the tab last selected by the user or by a state change; tabChanged and
     * handleStateChange compare against it so only real changes act.
     */
    int mCurrentPosition = 0;
    /**
     * True when mCurrentPosition came from the user through tabChanged, false when a state change
     * set it; reset and connection status 0 clear it.
     */
    boolean mCurrentPositionInvokedByUser = false;
    /**
     * While true, handleStateChange returns at once, so state notifications neither move the tab
     * nor touch the view.
     */
    boolean mTabSwitchLocked;
    /**
     * Cached support flag; setPartymodeTabVisible re-applies the tabs only when this value
     * actually changes.
     */
    boolean mPartymodeTabVisible;

    public MainController(MainScreen mainView) {
        mView = mainView;
    }

    @Override
    public void start() {
        super.start();
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
        mMiddleware.getNotification().receive(mUpdateStateReceiver, "UpdateState");
        mMiddleware.getNotification().receive(mPartymodeStateReceiver, "PmStateChanged");
        setPartymodeTabVisible(mMiddleware.getPartymode().isMasterClientSupported());
        switchTabTocurrentState();
        mVolumeControl = mMiddleware.getSettings().getVolumeControl();
    }

    @Override
    public void stop() {
        super.stop();
        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
        mMiddleware.getNotification().cancelReceive(mUpdateStateReceiver);
        mMiddleware.getNotification().cancelReceive(mPartymodeStateReceiver);
    }

    /**
     * Clears the user-choice flag and the lock without resyncing; since the lock is now false, a
     * later lockTabSwitch(false) does nothing and only the next state change moves the tab.
     */
    public void reset() {
        mCurrentPositionInvokedByUser = false;
        mTabSwitchLocked = false;
    }

    @Override
    protected Activity getActivity() {
        if (mView != null)
            return mView.getActivity();
        else
            return null;
    }

    /**
     * The new index is stored and marked as user-chosen even in the settings state, where no state
     * switch is requested. Tab 0 only reports user activity, tab 1 asks for browse unless a browse
     * state is current, and tab 2 asks for play; any other index only updates the bookkeeping.
     */
    public void tabChanged() {
        int position = mView.getActionBar().getSelectedNavigationIndex();
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            mCurrentPositionInvokedByUser = true;
            if (mMiddleware.getCurrentState() == AAMEnum.STATE_SETTINGS) {
                return;
            }
            switch (mCurrentPosition) {
                case 0:
                    userActivity();
                    break;
                case 1:
                    switchToBrowseState();
                    break;
                case 2:
                    mMiddleware.switchToState(AAMEnum.STATE_PLAY);
                    break;
            }
        }
    }

    private void switchToBrowseState() {
        short currentState = mMiddleware.getCurrentState();
        if ((currentState != AAMEnum.STATE_BROWSE)
            && (currentState != AAMEnum.STATE_SE_DMP_BROWSE)) {
            mMiddleware.switchToState(AAMEnum.STATE_BROWSE);
        }
    }

    /**
     * Returns true when the press was handled here and false on tab 0 or any other index, so the
     * caller can fall back to its default back handling.
     */
    public boolean backButton() {
        int position = mView.getActionBar().getSelectedNavigationIndex();
        switch (position) {
            case 1:
                handleBrowseBackButton();
                break;
            case 2:
                handlePlayBackButton();
                break;
            default:
                return false;
        }
        return true;
    }

    private void handleBrowseBackButton() {
        // Validity 1 or 2 makes the view step up to the parent level; any other value selects tab
        // 0 instead.
        int validity = mMiddleware.getBrowse().getBrowseDataValid();
        if ((validity == 1)
            || (validity == 2)) {
            mView.showBrowseParent();
        } else {
            mView.getActionBar().setSelectedNavigationItem(0);
        }
    }

    private void handlePlayBackButton() {
        // In either play state, back asks for browse and the tab follows when that state change
        // arrives; otherwise tab 1 is selected directly.
        short state = mMiddleware.getCurrentState();
        if ((state == AAMEnum.STATE_PLAY)
            || (state == AAMEnum.STATE_SE_DMP_PLAY)) {
            mMiddleware.switchToState(AAMEnum.STATE_BROWSE);
        } else {
            mView.getActionBar().setSelectedNavigationItem(1);
        }
    }

    /**
     * Maps states to tabs: 0 to 2 go to tab 0, 4 and 7 to tab 1, and 3 and 6 to tab 2, while 9 and
     * 10 show the resuming view and leave the tab alone. For example, newState 7 with
     * mCurrentPosition 0 selects tab 1 and marks it as not user-chosen; a second 7 only refreshes
     * the options menu. oldState is not read.
     */
    protected void handleStateChange(short oldState, short newState) {
        if (mTabSwitchLocked) {
            return;
        }

        // Dismissed on every unlocked change, then re-shown below for 9 and 10, so the resuming
        // view stays up only while one of those states is current.
        mView.dismissResuming();
        dynInitViewTabs(newState);
        int position = -1;
        switch (newState) {
            case 0:
            case 1:
            case 2:
                position = 0;
                break;
            case 4:
            case 7:
                position = 1;
                break;
            case 3:
            case 6:
                position = 2;
                break;
            case 9:
            case 10:
                mView.showResuming();
                break;
        }
        if ((position != -1) && (position != mCurrentPosition)) {
            // mCurrentPosition is updated before the tab is selected, so a tabChanged call that
            // may follow sees no change and sends no state switch back.
            mCurrentPosition = position;
            mCurrentPositionInvokedByUser = false;
            mView.getActionBar().setSelectedNavigationItem(position);
        } else {
            mView.invalidateOptionsMenu();
        }
    }

    /**
     * State 1 disables every tab and any other state enables them all; mPartymodeTabVisible is not
     * read here.
     */
    private void dynInitViewTabs(short newState) {
        switch (newState) {
            case 1:
                mView.disableAllTabs();
                break;
            default:
                mView.enableAllTabs();
        }
    }

    @Override
    protected void handleConnectionError(int error, String data) {
    }

    /**
     * Status 0 clears the user-choice flag and the lock; status 4 re-fetches the volume control,
     * replacing the one cached in start.
     */
    @Override
    protected void handleConnectionChanged(int status) {
        if (status == 0) {
            mCurrentPositionInvokedByUser = false;
            mTabSwitchLocked = false;
        } else if (status == 4) {
            mVolumeControl = mMiddleware.getSettings().getVolumeControl();
        }
    }

    @Override
    protected void handleTunnelLayerError(int error, String type) {
        // A message id of 0 means the error has no message to show.
        int msg = BaseSettingsController.getMessageForError(error);
        if (msg != 0) {
            mView.showErrorDialog(msg, false);
        }
    }

    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 255 is the fallback for a missing extra; it maps to no tab, so handleStateChange
            // only enables the tabs and refreshes the menu.
            short oldState = intent.getShortExtra("AAMPreviousState", (short) 255);
            short newState = intent.getShortExtra("AAMNewState", (short) 255);
            handleStateChange(oldState, newState);
        }
    }

    private class UpdateStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only update state 2 opens the update UI; a missing extra gives 0 and is ignored.
            int state = intent.getIntExtra("AAMUpdateState", 0);
            if (state == 2) {
                UpdateController.showUpdate(mView);
            }
        }
    }

    public void resumeCanceled() {
        mMiddleware.switchToState(AAMEnum.STATE_SOURCE);
    }

    private class PartymodeStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPartymodeTabVisible(mMiddleware.getPartymode().isMasterClientSupported());
        }
    }

    /**
     * Re-applying only on a real change makes repeated notifications with the same support flag
     * cost nothing.
     */
    public void setPartymodeTabVisible(boolean visible) {
        if (mPartymodeTabVisible != visible) {
            mPartymodeTabVisible = visible;
            dynInitViewTabs(mMiddleware.getCurrentState());
        }
    }

    public boolean isPartymodeTabVisible() {
        return mPartymodeTabVisible;
    }

    /**
     * Unlocking resyncs the tab with the current state, because state changes that arrived while
     * locked were dropped; the resync is skipped while the activity is finishing.
     */
    public void lockTabSwitch(boolean isLocked) {
        if (mTabSwitchLocked != isLocked) {
            mTabSwitchLocked = isLocked;
            if (!isLocked) {
                if (!mView.isFinishing()) {
                    switchTabTocurrentState();
                }
            }
        }
    }

    /**
     * The old state 255 is a placeholder, since handleStateChange ignores it. The resync is
     * skipped when the user picked tab 0, unless the host is not connected or in standby.
     */
    private void switchTabTocurrentState() {
        if (!isLocalSourceState() || isHostPoweredOff()) {
            handleStateChange((short) 255, mMiddleware.getCurrentState());
        }
    }

    private boolean isLocalSourceState() {
        return (mCurrentPosition == 0) && mCurrentPositionInvokedByUser;
    }

    private boolean isHostPoweredOff() {
        short currentState = mMiddleware.getCurrentState();
        return (currentState == AAMEnum.STATE_NOT_CONNECTED)
            || (currentState == AAMEnum.STATE_STANDBY);
    }

    /**
     * Returns true whenever connected with a volume control, even at the minimum where nothing is
     * sent, so the key counts as handled; false leaves the key to the caller.
     */
    public boolean volumeMinus() {
        if (mMiddleware.getDeviceConnection().isConnected() && (mVolumeControl != null)) {
            int volume = mVolumeControl.getVolume();
            if (volume > mVolumeControl.getVolumeMin())
                doSetVolume(volume - 1);
            return true;
        }
        return false;
    }

    /**
     * No upper check here; doSetVolume clamps, so at the cap the same maximum is sent again.
     */
    public boolean volumePlus() {
        if (mMiddleware.getDeviceConnection().isConnected() && (mVolumeControl != null)) {
            int volume = mVolumeControl.getVolume();
            doSetVolume(volume + 1);
            return true;
        }
        return false;
    }

    /**
     * Clamps to getMaxVolume: with a maximum of 30, a request for 31 sends 30.
     */
    private void doSetVolume(int volume) {
        int maxVolume = getMaxVolume();
        if (volume <= maxVolume) {
            mVolumeControl.setVolume(volume);
        } else {
            mVolumeControl.setVolume(maxVolume);
        }
    }

    /**
     * An enabled app limit replaces the device maximum outright, and its float value is truncated,
     * so 25.7 gives 25.
     */
    private int getMaxVolume() {
        int maxVolume = mVolumeControl.getVolumeMax();
        AAMSettingAppVolumeLimitation appVolumeLimit = mMiddleware.getSettings().getAppVolumeLimitation();
        if ((appVolumeLimit != null) && appVolumeLimit.isEnabled()) {
            float appMaxVolume = appVolumeLimit.getMaxAppVolume();
            maxVolume = (int) appMaxVolume;
        }

        return maxVolume;
    }

}
