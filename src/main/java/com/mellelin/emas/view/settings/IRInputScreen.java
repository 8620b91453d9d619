/*
 * Lets the user choose the IR input location from a list whose values are numeric strings. The
 * choice is sent to IRInputController as an int, and the controller reports the current location
 * through setCurrentLocation. The controller runs between onStart and onStop.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.IRInputController;

/**
 * Settings screen implementation for setting the device's IR input option.
 * 
 */
public class IRInputScreen extends BaseSettingsScreen
{
	IRInputController mController;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_ir_input);
		
		mController = new IRInputController(this);
		
		ListPreference locationPref = (ListPreference)findPreference("location");
		locationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// The entry value string becomes the index passed to the controller, for example
				// "2" becomes 2; a non-numeric value throws NumberFormatException.
				int locationIndex = Integer.parseInt((String)newValue);
				mController.selectLocation(locationIndex);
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
	 * Used by the controller to notify about IR input position changes.
	 * 
	 * @param locationIndex New IR input position index.
	 */
	public void setCurrentLocation(int locationIndex) 
	{
		ListPreference controlLocationPref = (ListPreference)findPreference("location");
		// The int is turned back into the entry value string so the list can find the matching
		// label for the summary.
		controlLocationPref.setValue(Integer.toString(locationIndex));
		controlLocationPref.setSummary(controlLocationPref.getEntry());
		controlLocationPref.setEnabled(true);
	}
}
