package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.ControlController;

/**
 * Settings screen implementation for setting the device's trigger in and IR input options.
 * 
 */
public class ControlScreen extends BaseSettingsScreen
{	
	ControlController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created before the support checks below, which query it.
		mController = new ControlController(this);

		// Each section is added only when the controller reports support. setCurrentLocation and
		// setTriggerIn look their preferences up by key, so they apply only to a section that was
		// added here.
		if(mController.isIRInputSupported())
		{
			initIRInput();
		}

		if(mController.isTriggerInSupported())
		{
			initTriggerIn();
		}
	}

	private void initIRInput() 
	{
		addPreferencesFromResource(R.xml.preferences_ir_input);
		
		ListPreference locationPref = (ListPreference)findPreference("location");
		locationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// ListPreference passes the chosen entry value as a String. Entry values must be
				// integer strings, or parseInt throws NumberFormatException.
				int locationIndex = Integer.parseInt((String)newValue);
				mController.selectLocation(locationIndex);
				return true;
			}
		});
	}

	private void initTriggerIn() 
	{
		addPreferencesFromResource(R.xml.preferences_trigger_in);
		
		Preference triggerPref = findPreference("triggerIn");
		triggerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// A CheckBoxPreference passes its new state as a Boolean.
				mController.setTriggerIn((Boolean)newValue);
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
	 * Used by the controller to notify about IR input location changes.
	 * 
	 * @param locationIndex New IR input location index.
	 */
	public void setCurrentLocation(int locationIndex) 
	{
		ListPreference controlLocationPref = (ListPreference)findPreference("location");
		controlLocationPref.setValue(Integer.toString(locationIndex));
		// The summary is taken after setValue so getEntry reflects the new value. An index with no
		// matching entry value gives a null entry.
		controlLocationPref.setSummary(controlLocationPref.getEntry());
		// Enabled here, once the controller has reported the current value.
		controlLocationPref.setEnabled(true);
	}

	/**
	 * Used by the controller to notify about trigger input changes.
	 * 
	 * @param triggerInEnabled New setting state for trigger input.
	 */
	public void setTriggerIn(boolean triggerInEnabled) 
	{
		CheckBoxPreference triggerInPref = (CheckBoxPreference)findPreference("triggerIn");
		triggerInPref.setChecked(triggerInEnabled);
		triggerInPref.setEnabled(true);		
	}	
}
