package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.DeviceInformationController;

/**
 * Settings screen implementation for viewing the installed versions of the EMAS application modules
 * and starting the upgrade procedure.
 * 
 */
public class DeviceInformationScreen extends BaseSettingsScreen
{
	DeviceInformationController mController;
	
	PreferenceCategory mModulesCategory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be inflated before the "update" and "modules" lookups below.
		addPreferencesFromResource(R.xml.preferences_software);
		
		mController = new DeviceInformationController(this);
		
		Preference updatePref = findPreference("update");
		updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{		
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				mController.softwareUpdate();
				return true;
			}
		});
		
		mModulesCategory = (PreferenceCategory) findPreference("modules");
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Unlike screens that pair start and stop with onStart and onStop, this controller runs
		// only between onResume and onPause.
		mController.start();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		mController.stop();
	}
		
	/**
	 * Used by the controller to provide the EMAS module information.
	 * 
	 * @param fileName Title shown for the module.
	 * @param friendlyName Friendly name of the module.
	 * @param version Version number of the module. Can be null.
	 */
	public void addComponent(String fileName, String friendlyName, String version)
	{
		Preference componentPref = new Preference(this);
		componentPref.setTitle(fileName);
		String componentDescription;
		if(version != null)
		{
			// For example, name "Core" with version "1.2" gives "Core  (1.2)", with two spaces. A
			// null version shows the name alone.
			componentDescription = friendlyName + "  (" + version + ")";
		}
		else
		{
			componentDescription = friendlyName;
		}
		componentPref.setSummary(componentDescription);
		// Module entries only show information, so clicks are ignored.
		componentPref.setSelectable(false);
		
		mModulesCategory.addPreference(componentPref);
	}

	/**
	 * Used by the controller to clear the previously listed information so it can be refreshed. 
	 */
	public void clear()
	{
		// Only the entries inside the modules category are removed; the update preference stays on
		// the screen.
		mModulesCategory.removeAll();
	}
}
