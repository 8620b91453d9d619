package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.mellelin.emas.view.settings.AvailableSSIDScreen;

import java.util.List;

public class LocalSSIDController extends BaseSSIDController {

	WifiManager mWiFiManager;
	List<ScanResult> mScanResults;

	public LocalSSIDController(AvailableSSIDScreen view) {
		super(view);
		mWiFiManager = (WifiManager) mView
						.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void start() {
		super.start();
		// The receiver is registered before the scan starts, so this scan's results are not
		// missed. It is registered even when WiFi is off, so every start must be paired with a
		// stop.
		mView.registerReceiver(mAvailableSSIDReceiver, new IntentFilter(
						WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		// With WiFi disabled, no scan is started and no progress is shown. The list then changes
		// only if a scan broadcast arrives.
		if (mWiFiManager.isWifiEnabled()) {
			mWiFiManager.startScan();
			mView.setProgressBarIndeterminateVisibility(true);
		} 
	}

	@Override
	public void stop() {
		super.stop();
		mView.unregisterReceiver(mAvailableSSIDReceiver);
	}

	@Override
	protected Activity getActivity() {
		return mView;
	}

	@Override
	public void selectSSID(int i) {
		// i is the position given to addSSID in updateScreen, so it indexes the list last shown.
		ScanResult scanResult = mScanResults.get(i);
		Intent result = new Intent();
		short security = getScanResultSecurity(scanResult);
		result.putExtra("security", security);
		// Open networks (security 0) carry no "cipher" extra. Secured ones may carry -1 when no
		// known cipher is found.
		if (security != 0) {
			short chiper = getScanResultCipher(scanResult, security);
			result.putExtra("cipher", chiper);
		}
		result.putExtra("ssid", scanResult.SSID);
		mView.setResult(Activity.RESULT_OK, result);
		mView.finish();
	}

	/**
	 * Returns security for a given SSID. The method searches for specific
	 * strings in capabilities. If no specific security is found returns Open.
	 * 
	 * @param scanResult
	 *            - the target ScanResult
	 * @return the AAMSettingWiFiConfiguration security constant for scanResult
	 */
	public static short getScanResultSecurity(ScanResult scanResult) {
		String cap = scanResult.capabilities;
		String[] securityModes = {
						"WEP",
						"WPA",
						"WPA2"
		};
		// Each entry pairs with securityModes at the same index, so both arrays must keep the same
		// order.
		short[] securities = {
						1,
						2,
						3
		};
		// The loop runs from the end so that "WPA2" is tested before "WPA", which it contains. For
		// example, "[WPA2-PSK-CCMP]" gives 3, not 2.
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				// return the first occurence
				return securities[i];
			}
		}
		return 0;
	}

	/**
	 * Returns cipher for a given SSID. The method searches for specific
	 * strings in capabilities depending on security. If no cipher is found
	 * returns '-1'.
	 * 
	 * @param scanResult
	 *            - the target ScanResult
	 * @param security
	 *            - the security of the scanResult
	 * @return the AAMSettingWiFiConfiguration cipher constant or -1 in case of
	 *         unsupported one
	 */
	public static short getScanResultCipher(ScanResult scanResult, short security) {
		String securityPrefix = null;
		switch (security) {
			case 1:
				securityPrefix = "WEP";
				break;
			case 2:
				securityPrefix = "WPA";
				break;
			case 3:
				securityPrefix = "WPA2";
				break;
			default:
				securityPrefix = "";
		}
		// "TKIP+CCMP" comes before "TKIP" because "WPA-PSK-TKIP+CCMP" also contains
		// "WPA-PSK-TKIP". That network gives 2, not 0.
		String[] cipherModes = {
						"TKIP+CCMP",
						"CCMP",
						"TKIP"
		};
		short[] availableCiphers = {
						2,
						1,
						0
		};
		for (int i = 0; i < cipherModes.length; i++) {
			// For an unknown security the prefix is empty, so any "-PSK-<cipher>" entry matches.
			if (scanResult.capabilities.contains(securityPrefix + "-PSK-" + cipherModes[i])) {
				return availableCiphers[i];
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the list from the latest scan and always appends the manual SSID entry last.
	 */
	private void updateScreen() {
		mView.setProgressBarIndeterminateVisibility(false);
		mView.deleteAllSSIDs();
		mScanResults = mWiFiManager.getScanResults();
		int i = 0;
		for (ScanResult scanResult : mScanResults) {
			mView.addSSID(scanResult.SSID, i++);
		}

		mView.addEnterSSID();
	}

	BroadcastReceiver mAvailableSSIDReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateScreen();
		}
	};
}
