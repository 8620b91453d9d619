/*
 * Lets the user switch energy saving on or off with a checkbox and sends each change to an
 * EnergySavingController. The controller's warning message is shown in a dialog whenever onCreate
 * runs. The controller runs between onStart and onStop and reports the stored state through
 * setEnergySaving.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.EnergySavingController;

/**
 * Settings screen implementation for setting the energy saving option.
 *
 */
public class EnergySavingScreen extends BaseSettingsScreen
{
	EnergySavingController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_energy_saving);
		
		mController = new EnergySavingController(this);
		
		Preference energySavingPref = findPreference("energySaving");
		energySavingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The cast holds because a checkbox preference reports its new state as a Boolean.
				mController.setEnergySaving((Boolean) newValue);
				return true;
			}
		});
		
		showWarningDialog(mController.getWarningMessage());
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
	 * Used by the controller to notify about energy saving option change.
	 * 
	 * @param energySavingEnabled New setting state for energy saving.
	 */
	public void setEnergySaving(boolean energySavingEnabled) 
	{
		CheckBoxPreference energySavingPref = (CheckBoxPreference)findPreference("energySaving");
		// Sets the checkbox to the controller's state and enables it so the user can change it.
		energySavingPref.setChecked(energySavingEnabled);
		energySavingPref.setEnabled(true);
	}
}
