package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.TriggerInController;

/**
 * Settings screen implementation for the device's trigger in option, shown on its own. It uses the
 * trigger in section of ControlScreen.
 *
 */
public class TriggerInScreen extends BaseSettingsScreen
{
	TriggerInController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_trigger_in);
		
		mController = new TriggerInController(this);
		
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
