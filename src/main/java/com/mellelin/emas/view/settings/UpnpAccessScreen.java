package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.UpnpAccessController;

/**
 * Settings screen implementation for allowing UPnP access to the device.
 *
 */
public class UpnpAccessScreen extends BaseSettingsScreen
{
	UpnpAccessController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_upnp_access);
		
		mController = new UpnpAccessController(this);
		
		Preference upnpAccessPref = findPreference("upnpAccess");
		upnpAccessPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// A CheckBoxPreference passes its new state as a Boolean.
				mController.setUpnpAccess((Boolean) newValue);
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
	 * Used by the controller to notify about UPnP access changes.
	 * 
	 * @param accessAllowed New setting state for UPnP access.
	 */
	public void setUpnpAccess(boolean accessAllowed) 
	{
		CheckBoxPreference upnpAccessPref = (CheckBoxPreference)findPreference("upnpAccess");
		upnpAccessPref.setChecked(accessAllowed);
		upnpAccessPref.setEnabled(true);
	}
}
