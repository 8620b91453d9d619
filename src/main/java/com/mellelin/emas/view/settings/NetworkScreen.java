package com.mellelin.emas.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.NetworkController;

/**
 * Settings screen implementation for the device's network menu: network status, IP and WLAN
 * settings and the network reset. The entries start disabled and are enabled by the controller.
 *
 */
public class NetworkScreen extends BaseSettingsScreen
{
	NetworkController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_network);
		
		mController = new NetworkController(this);
		
		findPreference("networkStatus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				mController.showNetworkInfo();
				return true;
			}
		});
		
		findPreference("ipSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				mController.showIpSettings();
				return true;
			}
		});
		
		findPreference("wlanSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				mController.showWlanSettings();
				return true;
			}
		});
		
		findPreference("resetNetwork").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				mController.resetNetwork();
				return true;
			}
		});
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
	 * The IP and WLAN screens are started for a result by the controller, which also applies it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		mController.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used by the controller once the network status is known.
	 */
	public void enableNetworkStatus()
	{
		findPreference("networkStatus").setEnabled(true);
	}

	/**
	 * Used by the controller once the IP configuration is known.
	 */
	public void enableIpSettings()
	{
		findPreference("ipSettings").setEnabled(true);
	}

	/**
	 * Used by the controller once the WLAN configuration is known.
	 */
	public void enableWlanSettings()
	{
		findPreference("wlanSettings").setEnabled(true);
	}

	/**
	 * Used by the controller once the network setting is complete.
	 */
	public void enableResetNetwork()
	{
		findPreference("resetNetwork").setEnabled(true);
	}
}
