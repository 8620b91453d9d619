package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.DalnomexShortTimeAlarmClockController;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

/**
 * Entering a number of minutes starts the short time alarm; unlike ShortTimeAlarmClockScreen,
 * which picks hours and minutes, the minutes are passed to the controller as they are.
 */
public class DalnomexShortTimeAlarmClockScreen extends BaseSettingsScreen {

	DalnomexShortTimeAlarmClockController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_short_time_alarm_minutes);

		mController = new DalnomexShortTimeAlarmClockController(this);

		EditTextPreference minutesPref = (EditTextPreference) findPreference("minutes");
		minutesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The number input allows digits only; an empty text starts nothing.
				try {
					mController.startShortTimeAlarm(Integer.parseInt((String) newValue));
				} catch (NumberFormatException e) {
					// nothing to start
				}
				// Returning false keeps the text out of the preference, so the field starts empty
				// the next time.
				return false;
			}
		});
		minutesPref.getEditText().setOnEditorActionListener(new EditorDoneActionListener(minutesPref));
		minutesPref.setOnPreferenceClickListener(new EditorFocusRequestor());
	}

	@Override
	public void onStart() {
		super.onStart();
		// The controller runs only while the screen is started and is stopped in onStop.
		mController.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		mController.stop();
	}

}
