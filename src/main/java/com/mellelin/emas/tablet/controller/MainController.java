/*
 * Keeps MainActivity's visible tab in step with the middleware state and turns the user's tab
 * changes into middleware state switches. start registers two broadcast receivers and applies the
 * current state, and stop cancels both, so the two calls must bracket use. State broadcasts go
 * through handleStateChange, which maps a state number to a tab position unless lockTabSwitch has
 * locked switching; unlocking re-applies the current state. Browse back presses and tunnel errors
 * are also routed to the view here.
 */
package com.mellelin.emas.tablet.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.settings.BaseSettingsController;
import com.mellelin.emas.controller.settings.UpdateController;
import com.mellelin.emas.tablet.view.MainActivity;
import com.mellelin.emaslib.middleware.AAMEnum;

public class MainController extends BaseController {

	MainActivity mView;
	StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
	UpdateStateReceiver mUpdateStateReceiver = new UpdateStateReceiver();
	/**
	 * While this is true, state changes are dropped rather than queued, which is why unlocking
	 * re-reads the current state.
	 */
	boolean mTabSwitchLocked;
	int mCurrentPosition = 1;
	boolean mCurrentPositionInvokedByUser;
	
	public MainController(MainActivity view) {
		mView = view;
	}
	
	@Override
	protected Activity getActivity() {
		return mView;
	}

	@Override
	public void start() {
		super.start();
		
		// The receivers are registered before the current state is read, so a change that comes
		// right after the read is still delivered.
		mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
		mMiddleware.getNotification().receive(mUpdateStateReceiver, "UpdateState");
		
		switchToCurrentState();
	}
	
	@Override
	public void stop() {
		super.stop();
		
		mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
		mMiddleware.getNotification().cancelReceive(mUpdateStateReceiver);
	}

	public void activeFragmentChanged(int activeFragmentPosition) {
		mCurrentPositionInvokedByUser = true;
		
		//ignore this notification during device update
		if (mMiddleware.getCurrentState() == AAMEnum.STATE_SETTINGS) {
			return;
		}
		
		// Positions follow BrowsePanelFragment, which reports 1 for the source panel and 2 for the
		// browse panel; other values are ignored.
		switch (activeFragmentPosition) {
		case 1: 
			userActivity();
			break;
			
		case 2:
			mMiddleware.switchToState(AAMEnum.STATE_BROWSE);
			break;
			
		case 3:
		case 4:
			mMiddleware.switchToState(AAMEnum.STATE_PLAY);			
		}
	}

	/**
	 * @return true if backButton has been handled
	 */
	public boolean backButton() {
		// Only tab position 2 consumes the back press; any other tab returns false so the activity
		// applies its own handling.
		int activeFragment = mView.getActiveFragment();
		if (activeFragment != 2) {
			return false;
		}
		handleBrowseBackButton();
		return true;
	}
	
	private void handleBrowseBackButton() {
		int browseDataValid = mMiddleware.getBrowse().getBrowseDataValid();
		// For data validity 1 or 2 the browse goes up one level; for any other value the view
		// falls back to tab 1.
		if (browseDataValid == 1 ||
				browseDataValid == 2) {
			mMiddleware.getBrowse().browseParent();
		} else {
			mView.setActiveFragment(1);
		}
	}
	
	protected void handleStateChange(short oldValue, short newValue) {
		
		if (mTabSwitchLocked) {
			return;
		}
		
		int state = 0;
		
		// Any resuming indicator is cleared on every unlocked change, so it stays up only for
		// states 9 and 10.
		mView.dismissResuming();
		
		// Example: new state 4 or 7 gives tab 2, state 3 or 6 gives tab 3, and state 2 gives tab
		// 1; any other value, including 9, 10 and the 255 default, leaves state 0, which is still
		// passed to setActiveFragment.
		switch (newValue) {
		case 2:
			state = 1;
			break;

		case 3:
			state = 3;
			break;
			
		case 4:
			state = 2;
			break;

		case 6:
			state = 3;
			break;

		case 7:
			state = 2;
			break;
			
		case 9:
		case 10:
			mView.showResuming();
			break;
		}
		
		mView.setActiveFragment(state);
	}
	
	@Override
	protected void handleConnectionChanged(int connectionStatus) {}
	@Override
	protected void handleConnectionError(int reason, String host) {}
	
	@Override
	protected void handleTunnelLayerError(int reason, String info) {
		int messageID = 0;
		messageID = BaseSettingsController.getMessageForError(reason);
		
		// getMessageForError yields 0 when it has no message for the reason, and then no dialog is
		// shown.
		if (messageID != 0) {
			mView.showErrorDialog(messageID, false);
		}
	}

	public void resumeCeneled() {
		mMiddleware.switchToState(AAMEnum.STATE_SOURCE);
	}

	private class StateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 255, which matches no case and so sets tab 0.
			short oldValue = intent.getShortExtra("AAMPreviousState", (short) 255);
			short newValue = intent.getShortExtra("AAMNewState", (short) 255);
			handleStateChange(oldValue, newValue);
		}
	}
	
	private class UpdateStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("AAMUpdateState", 0);
			// Only update state 2 opens the update screen; other values are ignored.
			if (state == 2) {
				UpdateController.showUpdate(mView);
			}
		}
	}

	public void lockTabSwitch(boolean lock) {
		// Setting the same value again does nothing, so repeated unlocks do not re-apply the
		// state.
		if (mTabSwitchLocked != lock) {
			mTabSwitchLocked = lock;
			//re-apply the current state once unlocked
			if (!mTabSwitchLocked) {
				switchToCurrentState();
			}
		}
	}

	private void switchToCurrentState() {
		// handleStateChange does not read oldValue, so the 255 passed here has no effect.
		handleStateChange((short) 255, mMiddleware.getCurrentState());
	}
}
