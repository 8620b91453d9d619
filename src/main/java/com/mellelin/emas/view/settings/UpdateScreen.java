package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.BaseSettingsController;
import com.mellelin.emas.controller.settings.UpdateController;

/**
 * Settings screen implementation for a software update from one source (intent extra "source_id";
 * without it the device's selected source is used). It shows the available version and starts the
 * update; the screen cannot be left while the update runs.
 *
 */
public class UpdateScreen extends BaseSettingsScreen
{
	UpdateController mController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_update);
		
		mController = new UpdateController(this);
		
		findPreference("startUpdate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				mController.startUpdate();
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

	@Override
	public void onBackPressed()
	{
		// Up is disabled by the controller while the update runs; Back is blocked here.
		if(!mController.isUpdateRunning())
		{
			super.onBackPressed();
		}
	}

	/**
	 * Used by the controller to show the update source.
	 * 
	 * @param source Name of the source.
	 */
	public void setSource(String source)
	{
		findPreference("updateSource").setSummary(source);
	}

	/**
	 * Used by the controller to show the version available from the source, or why none is.
	 * 
	 * @param updateInfo Version text.
	 */
	public void setUpdateInfo(String updateInfo)
	{
		findPreference("updateInfo").setSummary(updateInfo);
	}

	/**
	 * Used by the controller to allow or block starting the update.
	 * 
	 * @param enabled Whether the update can be started.
	 */
	public void enableStartUpdate(boolean enabled)
	{
		Preference startPref = findPreference("startUpdate");
		startPref.setEnabled(enabled);
		// Enabled again means no update is running, so its progress text goes.
		if(enabled)
		{
			startPref.setSummary(null);
		}
	}

	/**
	 * Used by the controller while the update runs.
	 * 
	 * @param progress Progress text.
	 */
	public void setUpdateProgress(String progress)
	{
		findPreference("startUpdate").setSummary(progress);
	}

	/**
	 * Used by the controller when the update failed.
	 * 
	 * @param detail Error code reported by the device.
	 */
	public void setUpdateError(int detail)
	{
		// The settings error messages cover the update errors (71 to 73).
		int resId = BaseSettingsController.getMessageForError(detail);
		if(resId != 0)
		{
			showErrorDialog(resId);
		}
		else
		{
			showErrorDialog(getResources().getString(R.string.error_unknown, detail));
		}
	}
}
