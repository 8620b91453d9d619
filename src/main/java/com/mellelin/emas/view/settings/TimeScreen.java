package com.mellelin.emas.view.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.TimeController;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Settings screen implementation for the device's time group: host time and date, daylight saving
 * and the deviation from UTC. Each section is added only when the device supports it.
 *
 */
public class TimeScreen extends BaseSettingsScreen
{
	/**
	 * Must differ from BaseSettingsScreen's alert id, which uses the same showDialog ids.
	 */
	private static final int DIALOG_TIME = 1;
	private static final int DIALOG_DATE = 2;

	TimeController mController;

	/**
	 * Last host time reported by the controller; the pickers start from it.
	 */
	GregorianCalendar mHostTime = new GregorianCalendar();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created before the support checks below, which query it.
		mController = new TimeController(this);
		
		if(mController.isBasicTimeSupported())
		{
			initBasicTime();
		}
		
		if(mController.isNtpTimeSupported())
		{
			initNtpTime();
		}
	}

	private void initBasicTime()
	{
		addPreferencesFromResource(R.xml.preferences_time_basic);
		
		findPreference("time").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Removed first, so the picker is built again with the current host time.
				removeDialog(DIALOG_TIME);
				showDialog(DIALOG_TIME);
				return true;
			}
		});
		
		findPreference("date").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				removeDialog(DIALOG_DATE);
				showDialog(DIALOG_DATE);
				return true;
			}
		});
	}

	private void initNtpTime()
	{
		addPreferencesFromResource(R.xml.preferences_time_ntp);
		
		findPreference("daylightSaving").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				mController.changeDaylightSaving((Boolean) newValue);
				return true;
			}
		});
		
		EditTextPreference deviationPref = (EditTextPreference) findPreference("deviationUTC");
		// Disabled here rather than in the XML, where the attribute would also disable the edit
		// field; setDeviationUTC enables it.
		deviationPref.setEnabled(false);
		deviationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// A text that is no number, such as a lone "-", is rejected and the old value stays.
				try
				{
					mController.changeDeviationUTC(Integer.parseInt((String) newValue));
				}
				catch (NumberFormatException e)
				{
					return false;
				}
				// The summary changes when the controller reports the new value.
				return true;
			}
		});
		deviationPref.getEditText().setOnEditorActionListener(new EditorDoneActionListener(deviationPref));
		deviationPref.setOnPreferenceClickListener(new EditorFocusRequestor());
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
	 * Used by the controller to show the host time; it is refreshed about once a second.
	 * 
	 * @param time Host time and date.
	 */
	public void setHostTime(GregorianCalendar time)
	{
		mHostTime = time;
		
		Preference timePref = findPreference("time");
		timePref.setSummary(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(time.getTime()));
		timePref.setEnabled(true);
		
		Preference datePref = findPreference("date");
		datePref.setSummary(DateFormat.getDateInstance().format(time.getTime()));
		datePref.setEnabled(true);
	}

	/**
	 * Used by the controller to notify about daylight saving changes.
	 * 
	 * @param daylightSaving New daylight saving state.
	 */
	public void setDaylightSaving(boolean daylightSaving)
	{
		CheckBoxPreference daylightSavingPref = (CheckBoxPreference) findPreference("daylightSaving");
		daylightSavingPref.setChecked(daylightSaving);
		daylightSavingPref.setEnabled(true);
	}

	/**
	 * Used by the controller to notify about changes of the deviation from UTC.
	 * 
	 * @param deviationUTC New deviation, as the device reports it.
	 */
	public void setDeviationUTC(int deviationUTC)
	{
		EditTextPreference deviationPref = (EditTextPreference) findPreference("deviationUTC");
		deviationPref.setText(Integer.toString(deviationUTC));
		deviationPref.setSummary(Integer.toString(deviationUTC));
		deviationPref.setEnabled(true);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DIALOG_TIME:
			return EmasApplication.getUiFactory().getTimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute)
						{
							mController.changeHostTime(hourOfDay, minute);
						}
					}, mHostTime.get(Calendar.HOUR_OF_DAY), mHostTime.get(Calendar.MINUTE), true);
		case DIALOG_DATE:
			// The month is zero-based for the picker and for changeHostDate alike.
			return EmasApplication.getUiFactory().getDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
						{
							mController.changeHostDate(year, monthOfYear, dayOfMonth);
						}
					}, mHostTime.get(Calendar.YEAR), mHostTime.get(Calendar.MONTH), mHostTime.get(Calendar.DAY_OF_MONTH));
		default:
			return super.onCreateDialog(id);
		}
	}
}
