package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.DeviceSettingsController;

/**
 * Settings screen implementation for displaying various device specific settings.
 * When using custom settings screens, see {@link DeviceSettingsController}. 
 *
 */
public class DeviceSettingsScreen extends BaseSettingsScreen
{
	DeviceSettingsController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout starts empty; every entry is added at runtime by the controller through
		// addDeviceSetting.
		addPreferencesFromResource(R.xml.preferences_empty);
		
		// The controller comes from the UI factory so a custom settings controller can be supplied
		// in place of the default.
		mController = EmasApplication.getUiFactory().getDeviceSettingsController(this);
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
	 * Used by the controller to display device settings.
	 * 
	 * @param settingType Type of setting, used as the preference key.
	 * @param settingName Visual name of the setting.
	 */
	public void addDeviceSetting(final int settingType, final String settingName)
	{
		Preference settingPreference = new Preference(this);
		settingPreference.setTitle(settingName);
		// The setting type is stored as the key so one listener shape can recover it. For example,
		// type 7 becomes key "7" and is parsed back to 7 on click.
		settingPreference.setKey(Integer.toString(settingType));
		settingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				int settingType = Integer.parseInt(preference.getKey());
				mController.selectSetting(settingType);
				return true;
			}
		});
		
		getPreferenceScreen().addPreference(settingPreference);
	}
	
	/**
	 * Used by the controller to clear an existing list of settings so a new list can be added.
	 */
	public void clearDeviceSettings()
	{
		// Removes every entry on the screen, so the controller must add the complete new list
		// afterwards.
		getPreferenceScreen().removeAll();
	}
}
