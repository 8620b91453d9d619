package com.mellelin.emas.view.settings;

import android.content.Intent;
import android.os.Bundle;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.NetworkStatusController;

/**
 * Settings screen implementation for viewing the device's network status. The values come as
 * intent extras; for a wireless network the controller adds and refreshes the WLAN rows.
 *
 */
public class NetworkStatusScreen extends BaseSettingsScreen
{
	/**
	 * Each key is both an intent extra name and the preference key that shows its value.
	 */
	private static final String[] STATUS_KEYS = {
		"connection",
		"ipAddress",
		"subnetMask",
		"gatewayIp",
		"macAddress"
	};

	NetworkStatusController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_network_status);
		
		mController = new NetworkStatusController(this);
		
		Intent intent = getIntent();
		for(String key : STATUS_KEYS)
		{
			findPreference(key).setSummary(intent.getStringExtra(key));
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		
		mController.start();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		
		mController.stop();
	}

	/**
	 * Used by the controller to add the WLAN rows when the device uses a wireless network.
	 */
	public void addWirelessInfo()
	{
		// The controller calls this on every start, so the rows are added only once.
		if(findPreference("wlanSignal") == null)
		{
			addPreferencesFromResource(R.xml.preferences_network_status_wlan);
		}
	}

	/**
	 * Used by the controller to show the WLAN signal strength.
	 * 
	 * @param signal Signal strength as reported by the device.
	 */
	public void setWlanSignal(int signal)
	{
		findPreference("wlanSignal").setSummary(Integer.toString(signal));
	}

	/**
	 * Used by the controller to show the WLAN channel.
	 * 
	 * @param channel Channel number.
	 */
	public void setWlanChannel(int channel)
	{
		findPreference("wlanChannel").setSummary(Integer.toString(channel));
	}

	/**
	 * Used by the controller to show the WLAN cipher.
	 * 
	 * @param cipher Name of the cipher.
	 */
	public void setWlanCipher(String cipher)
	{
		findPreference("wlanCipher").setSummary(cipher);
	}
}
