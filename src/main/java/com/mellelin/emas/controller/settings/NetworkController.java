/*
 * Drives the network settings screen from the middleware's current network setting. It enables the
 * status, IP, WLAN and reset entries that the data supports, and opens each sub-screen with the
 * current values packed as intent extras. Results come back through handleActivityResult. A
 * confirmed WLAN edit is held in mNewWiFiConfiguration and the IP screen is opened next. When that
 * IP result is confirmed, the IP setting is written and then either the held WLAN configuration is
 * applied with a network reset or a plain reset runs. A "NetworkReset" notification, received
 * between start and stop, shows the reset progress.
 */
package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.IpConfigurationScreen;
import com.mellelin.emas.view.settings.NetworkScreen;
import com.mellelin.emas.view.settings.NetworkStatusScreen;
import com.mellelin.emas.view.settings.WlanConfigurationScreen;
import com.mellelin.emaslib.middleware.AAMDeviceConnection;
import com.mellelin.emaslib.middleware.setting.AAMSettingIPConfiguration;
import com.mellelin.emaslib.middleware.setting.AAMSettingNetwork;
import com.mellelin.emaslib.middleware.setting.AAMSettingNetworkStatus;
import com.mellelin.emaslib.middleware.setting.AAMSettingWiFiConfiguration;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

public class NetworkController extends BaseSettingsController {

	NetworkScreen mView;
	AAMSettingNetwork mSetting;

	/**
	 * Pending WLAN configuration, set by a confirmed WLAN result and cleared either by the
	 * following confirmed IP result, which applies it, or by a non-OK IP result.
	 */
	AAMSettingWiFiConfiguration mNewWiFiConfiguration;
	BroadcastReceiver mNetworkResetReceiver;

	/**
	 * Request codes passed to startActivityForResult and matched again in handleActivityResult.
	 */
	public static final int CONFIGURATION_IP = 1;
	public static final int CONFIGURATION_WLAN = 2;

	public NetworkController(NetworkScreen view) {
		mView = view;
		mSetting = (AAMSettingNetwork) mMiddleware.getSettings()
						.getCurrentSetting();
		mNetworkResetReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				mView.showResetProgress(R.string.device_reset_text);
			}
		};
	}

	@Override
	public void start() {
		super.start();
		mMiddleware.getNotification().receive(mNetworkResetReceiver,
						"NetworkReset");
	}

	@Override
	public void stop() {
		super.stop();
		mMiddleware.getNotification().cancelReceive(mNetworkResetReceiver);
	}

	@Override
	BaseSettingsScreen getView() {
		return mView;
	}

	@Override
	protected void reinitCurrentSetting() {
		mSetting = (AAMSettingNetwork) mMiddleware.getSettings()
						.getCurrentSetting();
	}

	@Override
	protected void updateScreen() {
		super.updateScreen();
		// Entries stay disabled until the setting reports complete data; each sub-screen entry
		// needs its part to be non-null, while reset is enabled whenever the data is complete.
		if (mSetting.isDataComplete()) {
			if (mSetting.getNetworkStatus() != null) {
				mView.enableNetworkStatus();
			}

			if (mSetting.getIPConfiguration() != null) {
				mView.enableIpSettings();
			}

			if (mSetting.getWiFiConfiguration() != null) {
				mView.enableWlanSettings();
			}

			mView.enableResetNetwork();
		}

	}

	public void showNetworkInfo() {
		Intent newIntent = new Intent(mView, NetworkStatusScreen.class);

		// The status is used here without a null check; updateScreen enables the status entry only
		// when the status is non-null.
		AAMSettingNetworkStatus networkStatus = mSetting.getNetworkStatus();
		newIntent.putExtra("used_network", networkStatus.getUsedNetwork());
		newIntent.putExtra("connection", prepareConnectionInfo(networkStatus));
		newIntent.putExtra("ipAddress",
						AATUtil.ipToString(networkStatus.getIp()));
		newIntent.putExtra("subnetMask",
						AATUtil.ipToString(networkStatus.getSubnetMask()));
		newIntent.putExtra("gatewayIp",
						AATUtil.ipToString(networkStatus.getGateway()));
		// The MAC address comes from the connected device, not from the network status.
		newIntent.putExtra("macAddress", mMiddleware.getDeviceConnection()
						.getConnectedDevice().getMac());

		mView.startActivity(newIntent);
	}

	private String prepareConnectionInfo(AAMSettingNetworkStatus networkStatus) {
		// For example, used network 2 and IP status 2 give the wireless text, a newline, then the
		// DHCP text.
		String info = getUsedNetworkString(networkStatus.getUsedNetwork());
		info += "\n";
		info += getIpConnectionStatusString(networkStatus
						.getIpConnectionStatus());
		return info;
	}

	/**
	 * 1 maps to wired, 2 to wireless, and any other value to the unknown text.
	 */
	private String getUsedNetworkString(int usedNetwork) {
		switch (usedNetwork) {
			case 1:
				return mView.getResources().getString(
								R.string.settings_network_connection_wired);
			case 2:
				return mView.getResources().getString(
								R.string.settings_network_connection_wireless);
			default:
				return mView.getResources().getString(
								R.string.setting_unknown);
		}
	}

	/**
	 * 1 maps to manual, 2 to DHCP, 3 to auto, and any other value to the unknown text.
	 */
	private String getIpConnectionStatusString(int ipConnectionStatus) {
		switch (ipConnectionStatus) {
			case 1:
				return mView.getResources().getString(
								R.string.settings_network_connection_ip_manual);
			case 2:
				return mView.getResources().getString(
								R.string.settings_network_connection_ip_dhcp);
			case 3:
				return mView.getResources().getString(
								R.string.settings_network_connection_ip_auto);
			default:
				return mView.getResources().getString(
								R.string.setting_unknown);
		}
	}

	public void showIpSettings() {
		Intent intent = new Intent(mView, IpConfigurationScreen.class);
		AAMSettingIPConfiguration ipConfig = mSetting.getIPConfiguration();
		intent.putExtra("dhcp", ipConfig.isDhcp());
		intent.putExtra("ip",
						AATUtil.ipToString(ipConfig.getIp()));
		intent.putExtra("subnetMask",
						AATUtil.ipToString(ipConfig.getNetmask()));
		intent.putExtra("gateway",
						AATUtil.ipToString(ipConfig.getGateway()));
		intent.putExtra("dns1",
						AATUtil.ipToString(ipConfig.getDns1()));
		intent.putExtra("dns2",
						AATUtil.ipToString(ipConfig.getDns2()));
		mView.startActivityForResult(intent, CONFIGURATION_IP);
	}

	public void showWlanSettings() {
		Intent intent = new Intent(mView, WlanConfigurationScreen.class);
		AAMSettingNetworkStatus networkStatus = mSetting.getNetworkStatus();
		// A missing status counts as not LAN; only used network 1 sets the flag.
		boolean isLan = networkStatus != null
						&& networkStatus.getUsedNetwork() == 1;
		intent.putExtra("isLan", isLan);

		AAMSettingWiFiConfiguration wiFiConfig = mSetting
						.getWiFiConfiguration();
		intent.putExtra("security",
						wiFiConfig.getSecurity());
		intent.putExtra("cipher",
						wiFiConfig.getCipher());
		intent.putExtra("ssid",
						wiFiConfig.getSSID());
		intent.putExtra("wepKey",
						wiFiConfig.getWEPKeyIndex());
		mView.startActivityForResult(intent, CONFIGURATION_WLAN);
	}

	/**
	 * A non-OK IP result drops any pending WLAN configuration, a non-OK WLAN result changes
	 * nothing, and unknown request codes are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case (CONFIGURATION_IP):
					updateIpConfiguration(intent);
					break;
				case (CONFIGURATION_WLAN):
					updateWlanConfiguration(intent);
					break;
			}
		} else {
			if (requestCode == CONFIGURATION_IP) {
				cancelIpConfiguration();
			}
			
		}
	}

	private void updateIpConfiguration(Intent intent) {
		// If the extra is missing, DHCP defaults to true; missing address extras arrive as null
		// and are passed to stringToIp as they are.
		boolean dhcp = intent.getBooleanExtra("dhcp", true);

		String ip = intent.getStringExtra("ip");
		Log.d("NteworkController", "updateIpConfiguration IP: " + ip);
		String subnetMask = intent
						.getStringExtra("subnetMask");

		String gateway = intent
						.getStringExtra("gateway");

		String dns1 = intent.getStringExtra("dns1");

		String dns2 = intent.getStringExtra("dns2");

		mSetting.setIPConfiguration(new AAMSettingIPConfiguration(dhcp,
						AAMDeviceConnection.stringToIp(ip),
						AAMDeviceConnection.stringToIp(subnetMask),
						AAMDeviceConnection.stringToIp(gateway),
						AAMDeviceConnection.stringToIp(dns1),
						AAMDeviceConnection.stringToIp(dns2)));
		
		// With a WLAN change pending, applying it with a network reset takes the place of the
		// separate resetNetwork call; clearing the field makes a later IP-only edit do a plain
		// reset.
		if (mNewWiFiConfiguration != null) {
			mSetting.setWiFiConfigurationWithNetworkReset(mNewWiFiConfiguration);
			mNewWiFiConfiguration = null;
		} else {
			resetNetwork();
		}
	}

	private void cancelIpConfiguration() {
		mNewWiFiConfiguration = null;
	}

	private void updateWlanConfiguration(Intent intent) {
		String ssid = intent.getStringExtra("ssid");
		// Defaults when extras are absent: security 0, cipher 1, WEP key index 0.
		short security = intent.getShortExtra("security",
						(short) 0);
		
		short cipher = intent.getShortExtra("cipher", 
				(short) 1);
		
		short weppIin = intent.getShortExtra("wepKey", (short) 0);

		String password = intent.getStringExtra("password");
		mNewWiFiConfiguration = new AAMSettingWiFiConfiguration(security, cipher, ssid,
				weppIin, password);
		// The WLAN change is not applied yet; it waits for the IP screen to return OK.
		showIpSettings();
	}

	public void resetNetwork() {
		mSetting.resetNetwork();
	}
	
	public void updateWiFiActive(boolean isWiFiActive) {
		mSetting.setSettingWiFiActive(isWiFiActive);
	}

}
