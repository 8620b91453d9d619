package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.UpdateSelectSourceController;

/**
 * Settings screen implementation for choosing the source of a software update. The list is filled
 * by the controller; a click opens the update screen for that source.
 *
 */
public class UpdateSelectSourceScreen extends BaseSettingsScreen
{
	UpdateSelectSourceController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout starts empty; every entry is added at runtime through addSource.
		addPreferencesFromResource(R.xml.preferences_empty);
		
		mController = new UpdateSelectSourceController(this);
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
	 * Used by the controller to add an update source.
	 * 
	 * @param title Visual name of the source.
	 * @param sourceId Id of the source, used as the preference key.
	 */
	public void addSource(String title, int sourceId)
	{
		Preference sourcePreference = new Preference(this);
		sourcePreference.setTitle(title);
		sourcePreference.setKey(Integer.toString(sourceId));
		sourcePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				mController.selectSource(Integer.parseInt(preference.getKey()));
				return true;
			}
		});
		
		getPreferenceScreen().addPreference(sourcePreference);
	}

	/**
	 * Used by the controller to clear the list before adding the current sources.
	 */
	public void clear()
	{
		getPreferenceScreen().removeAll();
	}
}
