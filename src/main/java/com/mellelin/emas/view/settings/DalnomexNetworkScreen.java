package com.mellelin.emas.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.DalnomexNetworkController;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

/**
 * Settings screen implementation for the Dalnomex network group: device name, the network menu and
 * the quick start function. Each section is added only when the device supports it.
 *
 */
public class DalnomexNetworkScreen extends BaseSettingsScreen
{
	DalnomexNetworkController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created before the support checks below, which query it.
		mController = new DalnomexNetworkController(this);
		
		// Sections are added in this order, which is the order they appear on screen.
		if(mController.isDeviceNameSupported())
		{
			initDeviceName();
		}
		
		if(mController.isNetworkSupported())
		{
			initNetwork();
		}
		
		if(mController.isQuickStartFunctionSupported())
		{
			initQuickStart();
		}
	}

	private void initDeviceName()
	{
		addPreferencesFromResource(R.xml.preferences_device_name);
		
		EditTextPreference deviceNamePref = (EditTextPreference)findPreference("deviceName");
		deviceNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				mController.changeDeviceName((String) newValue);
				return true;
			}
		});
		deviceNamePref.getEditText().setOnEditorActionListener(new EditorDoneActionListener(deviceNamePref));
		deviceNamePref.setOnPreferenceClickListener(new EditorFocusRequestor());
	}

	private void initNetwork()
	{
		addPreferencesFromResource(R.xml.preferences_network);
		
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

	private void initQuickStart()
	{
		addPreferencesFromResource(R.xml.preferences_quick_start);
		
		findPreference("quickStart").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean quickStart = (Boolean) newValue;
				mController.enableQuickStartFunction(quickStart);
				// Quick start off switches energy saving on, so its warning is shown then.
				if(!quickStart)
				{
					showWarningDialog(mController.getEnergySavingWarningMessage());
				}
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
	 * Used by the controller to display the device name once it is read from the device.
	 * 
	 * @param deviceName Name of the device.
	 */
	public void setDeviceName(String deviceName)
	{
		EditTextPreference deviceNamePref = (EditTextPreference)findPreference("deviceName");
		deviceNamePref.setText(deviceName);
		deviceNamePref.setSummary(deviceName);
		deviceNamePref.setEnabled(true);
	}

	/**
	 * Used by the controller to notify about quick start changes.
	 * 
	 * @param quickStartEnabled New state of the quick start function.
	 */
	public void setQuickStartFunction(boolean quickStartEnabled)
	{
		CheckBoxPreference quickStartPref = (CheckBoxPreference)findPreference("quickStart");
		quickStartPref.setChecked(quickStartEnabled);
		quickStartPref.setEnabled(true);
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
