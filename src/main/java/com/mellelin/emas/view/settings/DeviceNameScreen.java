/*
 * Shows the device name in an editable text preference and sends user edits to a
 * DeviceNameController built in onCreate. The controller runs between onStart and onStop and
 * pushes the name it reads back through setDeviceName.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.DeviceNameController;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

/**
 * Settings screen implementation for viewing the device name.
 * 
 */
public class DeviceNameScreen extends BaseSettingsScreen
{
	DeviceNameController mController;
	
	EditTextPreference mDeviceNamePreference;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_device_name);
		
		mController = new DeviceNameController(this);
		
		mDeviceNamePreference = (EditTextPreference)findPreference("deviceName");
		// Returning true lets the preference keep the typed text at once; setDeviceName can later
		// overwrite it with whatever name the controller reports.
		mDeviceNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String deviceName = (String) newValue;
				mController.changeDeviceName(deviceName);
				return true;
			}
		});
		// The dialog's edit field gets its editor-action handling from EditorDoneActionListener,
		// and clicks on the row go to EditorFocusRequestor.
		mDeviceNamePreference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(mDeviceNamePreference));
		mDeviceNamePreference.setOnPreferenceClickListener(new EditorFocusRequestor());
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
	 * Used by the controller to display new device name once its read from the device.
	 * 
	 * @param deviceName Name of the device.
	 */
	public void setDeviceName(String deviceName)
	{
		// The text fills the edit dialog, the summary shows the name in the list row, and enabling
		// makes the row tappable.
		mDeviceNamePreference.setText(deviceName);
		mDeviceNamePreference.setSummary(deviceName);
		mDeviceNamePreference.setEnabled(true);
	}
}
