/*
 * Settings screen for a sleep timer chosen from a list of minute values. Picking an entry starts
 * the timer through the controller, and the controller reports back through setCurrentSleepTime,
 * which shows the remaining minutes, or setCurrentSleepTimeOff, which resets the list to its "0"
 * entry.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.SleepTimerController;

public class SleepTimerScreen extends BaseSettingsScreen {

	SleepTimerController mController;

	ListPreference mSleepTimerPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_sleep_timer);

		mController = new SleepTimerController(this);

		mSleepTimerPreference = (ListPreference) findPreference("sleepTimer");
		mSleepTimerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// List entry values are strings; a value that is not a whole number would throw
				// NumberFormatException here.
				int sleepTimeMinutes = Integer.parseInt((String) newValue);
				mController.startSleepTimer(sleepTimeMinutes);
				return true;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		mController.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		mController.stop();
	}

	public void setCurrentSleepTime(int sleepMinutes) {
		// The remaining minutes are formatted into the summary text, replacing the selected
		// entry's label.
		mSleepTimerPreference.setSummary(
				getResources().getString(R.string.settings_sleep_timer_remaining, sleepMinutes));
		mSleepTimerPreference.setEnabled(true);
	}
	
	public void setCurrentSleepTimeOff() {
		// Selecting value "0" makes getEntry return the label of the entry whose value is "0"; if
		// no entry has that value, getEntry returns null and the summary is cleared.
		mSleepTimerPreference.setValue(Integer.toString(0));
		mSleepTimerPreference.setSummary(mSleepTimerPreference.getEntry());
		mSleepTimerPreference.setEnabled(true);
	}
}
