/*
 * Shows live WLAN details on the network status screen when the launching intent marks the used
 * network as wireless (2). Updates run as a loop: start registers for "ConnectionStatusRefreshed"
 * and asks the middleware for a refresh. Each notification updates signal, channel and cipher,
 * then schedules the next refresh 2000 ms later on a one-shot Timer. stop unregisters the receiver
 * and cancels a pending timer, which ends the loop.
 */
package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.view.settings.NetworkStatusScreen;
import com.mellelin.emaslib.middleware.AAMNetworkConnectionStatus;
import com.mellelin.emaslib.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkStatusController extends BaseController {

	NetworkStatusScreen mView;
	BroadcastReceiver mConnectionStatusReceiver;
	Timer mWlanInfoRefreshTimer;

	private static final int WLAN_INFO_REFRESH_PERIOD = 2000;

	public NetworkStatusController(NetworkStatusScreen view) {
		mView = view;
		mConnectionStatusReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("NetworkStatusController", "CONNECTION_STATUS_REFRESHED");
				updateWlanStatus();
			}
		};

	}

	@Override
	public void start() {

		Intent intent = mView.getIntent();

		// Read as a short; the default 0 means no wireless details are added.
		short usedNetwork = intent.getShortExtra("used_network",
						(short) 0);

		// 2: wireless network
		if (usedNetwork == 2) {
			mView.addWirelessInfo();
			startWirelessInfoUpdate();
		}
	}

	@Override
	public void stop() {
		stopWirelessInfoUpdate();
	}

	@Override
	protected Activity getActivity() {
		return mView;
	}

	private void startWirelessInfoUpdate() {
		mMiddleware.getNotification().receive(mConnectionStatusReceiver, "ConnectionStatusRefreshed");
		mMiddleware.getDeviceConnection().refreshConnectionStatus();
	}

	private void stopWirelessInfoUpdate() {
		mMiddleware.getNotification().cancelReceive(mConnectionStatusReceiver);
		if (mWlanInfoRefreshTimer != null)
			mWlanInfoRefreshTimer.cancel();
	}

	private void updateWlanStatus() {
		AAMNetworkConnectionStatus status = mMiddleware.getDeviceConnection()
						.getConnectionStatus();
		// A null status leaves the view as it is and schedules no further refresh.
		if (status != null) {
			mView.setWlanSignal(status.getWirelessSignal());
			mView.setWlanChannel(status.getWirelessChannel());

			mView.setWlanCipher(getCipherString(status.getWirelessCipher()));
			scheduleRefreshTime();
		}

	}

	private String getCipherString(int cipherId) {
		String cipher;
		// Ids 0 to 2 index the cipher string array, so 1 gives its second entry; -1 or 3 give the
		// unknown text.
		if (cipherId >= 0 && cipherId <= 2) {
			String[] cipherList = mView.getResources().getStringArray(
							R.array.settings_network_wlan_cypher_list);
			cipher = cipherList[cipherId];
		} else {
			cipher = mView.getString(R.string.settings_wlan_info_cipher_unknown);
		}
		return cipher;
	}

	private void scheduleRefreshTime() {
		// Cancelling the earlier timer keeps at most one refresh pending.
		if (mWlanInfoRefreshTimer != null) {
			mWlanInfoRefreshTimer.cancel();
		}

		final Timer timer = new Timer();
		mWlanInfoRefreshTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer cancels itself after its single run so that its thread ends; the
				// refresh it requests brings the next notification.
				mWlanInfoRefreshTimer = null;
				timer.cancel();
				mMiddleware.getDeviceConnection().refreshConnectionStatus();
			}
		}, WLAN_INFO_REFRESH_PERIOD);

	}
}
