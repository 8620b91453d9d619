package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.UsbController;

import java.util.List;

/**
 * Settings screen implementation for the device's USB group: port selection and power mode. Each
 * section is added only when the device supports it; the controller sets the title.
 *
 */
public class UsbScreen extends BaseSettingsScreen
{
	UsbController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created before the support checks below, which query it.
		mController = new UsbController(this);
		
		if(mController.isPortSelectionSupported())
		{
			initPortSelection();
		}
		
		if(mController.isPowerModeSupported())
		{
			initPowerMode();
		}
	}

	private void initPortSelection()
	{
		addPreferencesFromResource(R.xml.preferences_usb_port_selection);
		
		findPreference("usbPort").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Entry values are the port ids as set by setPortSelection.
				mController.selectPort(Integer.parseInt((String) newValue));
				return true;
			}
		});
	}

	private void initPowerMode()
	{
		addPreferencesFromResource(R.xml.preferences_usb_power_mode);
		
		findPreference("usbPowerMode").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The list's entry values must be integer strings for the parse below.
				mController.setPowerMode(Integer.parseInt((String) newValue));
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
	 * Used by the controller to show the selectable USB ports.
	 * 
	 * @param currentPortId Id of the selected port, or -1 when none is selected.
	 * @param names Names of the ports.
	 * @param values Port ids as strings, in the order of names.
	 */
	public void setPortSelection(byte currentPortId, List<String> names, List<String> values)
	{
		ListPreference portPref = (ListPreference) findPreference("usbPort");
		portPref.setEntries(names.toArray(new CharSequence[names.size()]));
		portPref.setEntryValues(values.toArray(new CharSequence[values.size()]));
		// -1 matches no entry value, so no port is marked and the summary stays empty.
		portPref.setValue(Integer.toString(currentPortId));
		portPref.setSummary(portPref.getEntry());
		portPref.setEnabled(true);
	}

	/**
	 * Used by the controller to notify about power mode changes.
	 * 
	 * @param powerMode New power mode.
	 */
	public void setPowerMode(int powerMode)
	{
		ListPreference powerModePref = (ListPreference) findPreference("usbPowerMode");
		powerModePref.setValue(Integer.toString(powerMode));
		powerModePref.setSummary(powerModePref.getEntry());
		powerModePref.setEnabled(true);
	}
}
