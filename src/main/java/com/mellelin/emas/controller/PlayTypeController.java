/*
 * Chooses which play fragment to show and swaps it into one container under the tag "play". The
 * choice depends on the middleware state and on the capability of the current play source. Screens
 * are built once in the constructor and reused: a screen that was added before is attached again,
 * and any other screen is added. Updates come from "DataPlayChanged" notifications received
 * between start and stop, and from connection changes. They only take effect when the action bar
 * has no navigation items or its selected index is 2.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.view.BasePlayScreen;
import com.mellelin.emas.view.PlayAuxInputScreen;
import com.mellelin.emas.view.PlayBluetoothScreen;
import com.mellelin.emas.view.PlayCDScreen;
import com.mellelin.emas.view.PlayDABScreen;
import com.mellelin.emas.view.PlayEmptyScreen;
import com.mellelin.emas.view.PlayFMScreen;
import com.mellelin.emas.view.PlayMessageScreen;
import com.mellelin.emas.view.PlaySeDMPScreen;
import com.mellelin.emas.view.DalnomexPlayAuxInputScreen;
import com.mellelin.emas.view.DalnomexPlayBluetoothScreen;
import com.mellelin.emas.view.DalnomexPlayCDScreen;
import com.mellelin.emas.view.DalnomexPlayDABScreen;
import com.mellelin.emas.view.DalnomexPlayFMScreen;
import com.mellelin.emas.view.DalnomexPlaySeDMPScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

public class PlayTypeController extends BaseController {
	private static final String PLAY_TAG = "play";
	private Activity mActivity;
	private FragmentManager mFragmentManager;
	/**
	 * Defaults to the activity's content view; setContainerId only changes where later adds go.
	 */
	private int mContainerId = android.R.id.content;

	BroadcastReceiver mPlayChangeReceiver;

	private Fragment mActivePlayView;
	private PlayMessageScreen mPlayMessageScreen;
	private PlayEmptyScreen mPlayEmptyScreen;
	private PlayAuxInputScreen mPlayAuxInputView;
	private PlayCDScreen mPlayCDView;
	private PlayDABScreen mPlayDABView;
	private PlayFMScreen mPlayFMView;
	private PlaySeDMPScreen mPlaySeDMPView;
	private PlayBluetoothScreen mPlayBluetoothView;

	public PlayTypeController(Activity activity, FragmentManager fragmentManager) {
		mActivity = activity;
		mFragmentManager = fragmentManager;

		// A fragment kept by the fragment manager under the tag is never one of the new screens
		// built below, so the first showCurrentPlayView detaches it and shows a new screen.
		mActivePlayView = fragmentManager.findFragmentByTag(PLAY_TAG);

		/**
		 * Preload all Screens.
		 */
		mPlayMessageScreen = new PlayMessageScreen();
		mPlayEmptyScreen = new PlayEmptyScreen();
		mPlaySeDMPView = new DalnomexPlaySeDMPScreen();
		mPlayAuxInputView = new DalnomexPlayAuxInputScreen();
		mPlayCDView = new DalnomexPlayCDScreen();
		mPlayDABView = new DalnomexPlayDABScreen();
		mPlayFMView = new DalnomexPlayFMScreen();
		mPlayBluetoothView = new DalnomexPlayBluetoothScreen();

		mPlayChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("PlayTypeController", "DATA_PLAY_CHANGED");
				showCurrentPlayView();
			}
		};
	}

	@Override
	public void start() {
		super.start();
		mMiddleware.getNotification().receive(mPlayChangeReceiver, "DataPlayChanged");
	}
	@Override
	public void stop() {
		super.stop();
		mMiddleware.getNotification().cancelReceive(mPlayChangeReceiver);
	}

	@Override
	protected Activity getActivity() {
		return mActivity;
	}

	public synchronized void showCurrentPlayView() {
		// Returns without any change unless the action bar has no navigation items or index 2 is
		// selected.
		if (mActivity.getActionBar().getNavigationItemCount() > 0 &&
				mActivity.getActionBar().getSelectedNavigationIndex() != 2) {
			return;
		}
		
		Fragment newPlayView = getCurrentPlayView();
		// Screens are compared by identity; when the same screen stays, only its controller is
		// asked to refresh.
		if (newPlayView != mActivePlayView) {
			// Must run before mActivePlayView is reassigned, because it detaches the old screen
			// and sets the field to null.
			closeCurrentPlayView();

			mActivePlayView = newPlayView;

			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// A tag is only set once the fragment has been added, so a screen that was added and
			// later detached is attached again instead of being added a second time.
			if (newPlayView.getTag() != null) {
				fragmentTransaction.attach(newPlayView);
			} else {
				fragmentTransaction.add(mContainerId, newPlayView, PLAY_TAG);
			}
			// Allowing state loss lets the swap happen after the activity has saved its state, at
			// the cost that the change may be lost if the activity is restored.
			fragmentTransaction.commitAllowingStateLoss();
		} else if (newPlayView instanceof BasePlayScreen) {
			BasePlayScreen screen = ((BasePlayScreen) newPlayView);
			if (screen.getController() != null) {
				screen.getController().updatePlayView();
			}
			
		}
	}

	public void closeCurrentPlayView() {
		Log.i("PlayTypeController", "closeCurrentPlayView");

		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

		if (mActivePlayView != null) {
			if (mActivePlayView instanceof BasePlayScreen) {
				((BasePlayScreen) mActivePlayView).beforeViewChanged();
			}

			fragmentTransaction.detach(mActivePlayView);
			fragmentTransaction.commitAllowingStateLoss();
			mActivePlayView = null;
		}
	}

	private Fragment getCurrentPlayView() {
		// Settings state comes first; after that, any standby, disconnection, missing play object,
		// unsupported play view or missing source gives the empty screen. The null check on
		// getPlay comes before the calls that use it.
		if (mMiddleware.getCurrentState() == AAMEnum.STATE_SETTINGS) {
			return mPlayMessageScreen;
		} else if (mMiddleware.getCurrentState() == AAMEnum.STATE_STANDBY || !mMiddleware.getDeviceConnection().isConnected()
				|| mMiddleware.getPlay() == null
				|| !mMiddleware.getPlay().isPlayViewSupported() || mMiddleware.getPlay().getCurrentSource() == null) {
			return mPlayEmptyScreen;
		}
		// Seven capabilities share one screen, and any capability not listed falls back to the
		// empty screen.
		switch (mMiddleware.getPlay().getCurrentSource().getCapabilityId()) {
		case AATEnum.CAP_ID_SRC_IRADIO:
		case AATEnum.CAP_ID_SRC_UPNP:
		case AATEnum.CAP_ID_SRC_USB:
		case AATEnum.CAP_ID_SRC_IPOD:
		case AATEnum.CAP_ID_SRC_PLAYLIST:
		case AATEnum.CAP_ID_SRC_AIRABLE:
		case AATEnum.CAP_ID_SRC_PARTY:
			return mPlaySeDMPView;
		case AATEnum.CAP_ID_SRC_AUX_INPUT:
			return mPlayAuxInputView;
		case AATEnum.CAP_ID_SRC_DAB_RADIO:
			return mPlayDABView;
		case AATEnum.CAP_ID_SRC_FM_RADIO:
			return mPlayFMView;
		case AATEnum.CAP_ID_SRC_CD_PLAYER:
			return mPlayCDView;
		case AATEnum.CAP_ID_SRC_BLUETOOTH:
			return mPlayBluetoothView;
		default:
			return mPlayEmptyScreen;
		}
	}

	@Override
	protected void handleConnectionChanged(int connectionState) {
		//Force update
		showCurrentPlayView();
	}

	public void setContainerId(int containerId) {
		mContainerId = containerId;
	}

}
