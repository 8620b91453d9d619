/*
 * Settings screen whose "time" preference opens a time picker, and the chosen hour and minute are
 * handed to the controller to start a short-time alarm. The controller is created in onCreate and
 * started and stopped with the screen's onStart and onStop.
 */
package com.mellelin.emas.view.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.TimePicker;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.ShortTimeAlarmClockController;

public class ShortTimeAlarmClockScreen extends BaseSettingsScreen {

	/**
	 * Id for the managed dialog; showDialog and onCreateDialog must agree on it.
	 */
	private static final int DIALOG_TIME = 1;

	ShortTimeAlarmClockController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_short_time_alarm_clock);

		mController = new ShortTimeAlarmClockController(this);

		Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// With the managed-dialog API, onCreateDialog runs on the first showDialog for
				// this id and later calls reuse that dialog.
				showDialog(DIALOG_TIME);
				return true;
			}
		};

		Preference shortTimeAlarmPref = findPreference("time");
		shortTimeAlarmPref.setOnPreferenceClickListener(listener);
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

	protected Dialog onCreateDialog(int id) {
		// Any other id goes to the superclass so its own dialogs keep working.
		if (id != DIALOG_TIME) {
			return super.onCreateDialog(id);
		}

		// The factory is given 0 and 0 as the starting hour and minute, and true as the last
		// argument; the listener runs only when the user confirms a time.
		Dialog d = EmasApplication.getUiFactory().getTimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						mController.startShortTimeAlarm(hourOfDay, minute);
					}
				},
		0, 0, true);
		return d;
	}

}
