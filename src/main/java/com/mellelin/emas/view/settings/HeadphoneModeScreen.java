/*
 * Presents headphone mode as a two-value list and converts between the list's string values and
 * the boolean used by HeadphoneModeController. User picks go to the controller, and the controller
 * reports the current state through setHeadphoneMode. The controller runs between onStart and
 * onStop.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.HeadphoneModeController;

/**
 * Settings screen implementation for setting the device's headphone mode option.
 * 
 */
public class HeadphoneModeScreen extends BaseSettingsScreen
{
	HeadphoneModeController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_headphone_mode);
		
		mController = new HeadphoneModeController(this);
		
		Preference headphoneModePref = findPreference("headphoneMode");
		headphoneModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// The value "1" means active and any other number means inactive, for example "0"
				// gives false; a non-numeric value throws NumberFormatException.
				int headphoneModeIndex = Integer.parseInt((String)newValue);
				boolean active = headphoneModeIndex == 1;
				mController.setHeadphoneMode(active);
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
	 * Used by the controller to notify about headphone mode changes.
	 * 
	 * @param headphoneModeActive New current setting state for headphone mode.
	 */
	public void setHeadphoneMode(boolean headphoneModeActive)
	{
		ListPreference headphoneModePref = (ListPreference)findPreference("headphoneMode");
		// This reverses the mapping, true to "1" and false to "0". If that string is not among the
		// list's entry values, getEntry returns null and the summary is left blank.
		headphoneModePref.setValue(Integer.toString(headphoneModeActive ? 1 : 0));
		headphoneModePref.setSummary(headphoneModePref.getEntry());
		headphoneModePref.setEnabled(true);
	}
}
