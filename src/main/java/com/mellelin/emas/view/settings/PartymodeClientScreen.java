package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.PartymodeClientController;

/**
 * Settings screen implementation for whether the device is visible as a party mode client.
 *
 */
public class PartymodeClientScreen extends BaseSettingsScreen
{
	PartymodeClientController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_partymode_client);
		
		mController = new PartymodeClientController(this);
		
		Preference visiblePref = findPreference("partymodeClientVisible");
		visiblePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// A CheckBoxPreference passes its new state as a Boolean.
				mController.setVisible((Boolean) newValue);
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
	 * Used by the controller to notify about the party mode visibility. This replaces
	 * Activity.setVisible on purpose: the window's visibility is never changed through it.
	 * 
	 * @param visible New setting state for the party mode visibility.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		CheckBoxPreference visiblePref = (CheckBoxPreference)findPreference("partymodeClientVisible");
		visiblePref.setChecked(visible);
		visiblePref.setEnabled(true);
	}
}
