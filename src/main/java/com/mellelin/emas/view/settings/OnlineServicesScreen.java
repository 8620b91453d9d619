package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.OnlineServicesController;

/**
 * Settings screen implementation for the streaming quality of the device's online services.
 *
 */
public class OnlineServicesScreen extends BaseSettingsScreen
{
	OnlineServicesController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_online_services);
		
		mController = new OnlineServicesController(this);
		
		// The list's entry values must be the mode numbers as integer strings.
		Preference qualityPref = findPreference("streamingQuality");
		qualityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				mController.setStreamingQuality(Integer.parseInt((String) newValue));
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
	 * Used by the controller to notify about streaming quality changes.
	 * 
	 * @param mode New streaming quality mode, 1 or 2.
	 */
	public void setStreamingQuality(int mode)
	{
		ListPreference qualityPref = (ListPreference)findPreference("streamingQuality");
		qualityPref.setValue(Integer.toString(mode));
		qualityPref.setSummary(qualityPref.getEntry());
		qualityPref.setEnabled(true);
	}
}
