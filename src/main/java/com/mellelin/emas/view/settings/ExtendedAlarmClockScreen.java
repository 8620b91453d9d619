package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.ExtendedAlarmClockController;

import java.util.Set;

/**
 * Settings screen implementation for setting the options for the extended alarm clock module.
 * 
 */
public class ExtendedAlarmClockScreen extends BasicAlarmClockScreen
{	
	/**
	 * Day values are string indices with Monday as "0". setActiveDays matches them against
	 * positions in the short day name array, so that array must list days in the same order.
	 */
	public static final String MONDAY = "0";
	public static final String TUESDAY = "1";
	public static final String WEDNESDAY = "2";
	public static final String THURSDAY = "3";
	public static final String FRIDAY = "4";
	public static final String SATUDAY = "5";
	public static final String SUNDAY = "6";

	public static final String DAY_SEPARATOR = ", ";

	ListPreference mSourcePreference;
	Preference mTestAlarmPreference;
	MultiSelectListPreference mActiveDaysPreference;
	SeekBarPreference mVolumePreference;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_extended_alarm_clock);

		// mController is declared by the base screen with a wider type, hence the casts to
		// ExtendedAlarmClockController in the listeners below.
		mController = new ExtendedAlarmClockController(this);

		mSourcePreference = (ListPreference) findPreference("source");
		mSourcePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				((ExtendedAlarmClockController)mController).changeActiveSource((String)newValue);
				return true;
			}
		});
		
		mVolumePreference = (SeekBarPreference) findPreference("volume");
		mVolumePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				((ExtendedAlarmClockController)mController).changeVolume(mVolumePreference.getCurrentValue());
				return true;
			}
		});
		
		mActiveDaysPreference = (MultiSelectListPreference) findPreference("activeDays");
		mActiveDaysPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				((ExtendedAlarmClockController)mController).changeActiveDays((Set<String>)newValue);
				return true;
			}
		});
		
		mTestAlarmPreference = findPreference("testAlarm");
		mTestAlarmPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				((ExtendedAlarmClockController)mController).testAlarm();
				return true;
			}
		});
	}
	
	/**
	 * Used by the controller to set alarm sources to use with the alarm clock.
	 * @param sources Names of alarm sources.
	 * @param sourceIndices Alarm source indices.
	 */
	public void setAlarmSources(CharSequence[] sources, CharSequence[] sourceIndices)
	{
		// Must be called before setActiveAlarmSource, because getEntry resolves the summary
		// through these entry values.
		mSourcePreference.setEntries(sources);
		mSourcePreference.setEntryValues(sourceIndices);
	}

	/**
	 * Used by the controller to notify about currently selected active alarm source.
	 * @param activeSource Currently active alarm source index.
	 */
	public void setActiveAlarmSource(String activeSource)
	{
		mSourcePreference.setValue(activeSource);
		mSourcePreference.setSummary(mSourcePreference.getEntry());
	}

	/**
	 * Used by the controller to provide initialization parameters for the alarm volume option.
	 * 
	 * @param currentVolume Initial value for the volume setting.
	 * @param minimumVolume Minimum volume value that can be set.
	 * @param maximumVolume Maximum volume value that can be set.
	 */
	public void setAlarmVolume(int currentVolume, int minimumVolume, int maximumVolume) 
	{
		// The current volume is applied as the default value, and the summary shows the plain
		// number, for example "12".
		mVolumePreference.setDefaultValue(currentVolume);
		mVolumePreference.setMinValue(minimumVolume);
		mVolumePreference.setMaxValue(maximumVolume);
		mVolumePreference.setSummary(Integer.toString(currentVolume));
	}

	/**
	 * Used by the controller to notify about currently selected active days option.
	 * @param activeDays Currently active day indices.
	 */
	public void setActiveDays(Set<String> activeDays) 
	{
		mActiveDaysPreference.setValues(activeDays);
		StringBuffer summaryBuffer = new StringBuffer();
		// The summary follows the array order, not the set order. For example, with short names
		// Mo, Tu, We and active days {"2", "0"}, the summary is "Mo, We".
		String[] shortDays = getResources().getStringArray(R.array.settings_ex_alarm_clock_active_days_short);
		// Values outside the array range or not in index form are never matched and are silently
		// left out. An empty set gives an empty summary.
		for(int i = 0; i < shortDays.length; i++)
		{
			if(activeDays.contains(Integer.toString(i)))
			{
				// The separator goes only between names, never before the first one.
				if(summaryBuffer.length() != 0)
				{
					summaryBuffer.append(DAY_SEPARATOR);
				}
				summaryBuffer.append(shortDays[i]);
			}
		}
		mActiveDaysPreference.setSummary(summaryBuffer.toString());		
	}

	/**
	 * Used by the controller to set the title of the test alarm action item.
	 * Can be used to set the title back once the test alarm is finished.
	 *  
	 * @param titleStringId String resource ID with the desired string.
	 */
	public void setTestAlarmTitle(int titleStringId) 
	{
		mTestAlarmPreference.setTitle(titleStringId);
	}
}
