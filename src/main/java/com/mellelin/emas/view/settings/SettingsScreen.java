package com.mellelin.emas.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.SettingsController;
import com.mellelin.emas.view.DalnomexAboutScreen;
import com.mellelin.emas.view.DiscoveryScreen;

/**
 * Settings hub opened from the main screen's menu: device settings, app settings, the choice of
 * another device and the about screen.
 *
 */
public class SettingsScreen extends BaseSettingsScreen
{
	SettingsController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_settings);
		
		mController = new SettingsController(this);
		
		findPreference("deviceSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startActivity(new Intent(SettingsScreen.this, DeviceSettingsScreen.class));
				return true;
			}
		});
		
		findPreference("appSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startActivity(new Intent(SettingsScreen.this, AppSettingsScreen.class));
				return true;
			}
		});
		
		findPreference("selectDevice").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Not automatic: Back on the device list only closes it again.
				Intent intent = new Intent(SettingsScreen.this,
						EmasApplication.getUiFactory().getDiscoveryActivityClass());
				intent.putExtra(DiscoveryScreen.KEY_AUTO, false);
				startActivity(intent);
				return true;
			}
		});
		
		findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startActivity(new Intent(SettingsScreen.this, DalnomexAboutScreen.class));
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
	 * Used by the controller to enable the device settings only in device states that allow them.
	 * 
	 * @param enabled Whether the device settings can be opened.
	 */
	public void setDeviceSettingsEnabled(boolean enabled)
	{
		findPreference("deviceSettings").setEnabled(enabled);
	}
}
