package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.LanguageController;

import java.util.Arrays;
import java.util.List;

/**
 * Settings screen implementation for setting the device's language option.
 * 
 */
public class LanguageScreen extends BaseSettingsScreen
{
	LanguageController mController;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_language);
		
		mController = new LanguageController(this);
		
		ListPreference languagePreference = (ListPreference)findPreference("language");
		languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// The parsed value is the language ID from setLanguageOptions, not the row
				// position in the list.
				int languageIndex = Integer.parseInt((String) newValue);
				mController.selectLanguage(languageIndex);
				return true;
			}
		});
		
		// Shown from onCreate, so it appears each time the activity is created.
		showWarningDialog(R.string.settings_setup_language_warning_message);		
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
	 * Used by the controller to notify about language option change.
	 * 
	 * @param languageIndex New setting state for language.
	 */
	public void setCurrentLanguage(int languageIndex) 
	{
		ListPreference languageSelectionPref = (ListPreference)findPreference("language");
		// The value is the language ID string, matching the entry values from setLanguageOptions.
		// getEntry finds a name only if that ID was offered.
		languageSelectionPref.setValue(Integer.toString(languageIndex));
		languageSelectionPref.setSummary(languageSelectionPref.getEntry());
		languageSelectionPref.setEnabled(true);
	}
	
	/**
	 * Used by the controller to provide a list of language options for the user to pick one.
	 * 
	 * @param languageIndices IDs of the languages that will be available for the user to select.
	 */
	public void setLanguageOptions(List<Integer> languageIndices) 
	{
		// Language IDs are 1-based: ID n maps to languageNames[n - 1]. For example, IDs [1, 3]
		// give entries names[0] and names[2] with values "1" and "3". IDs must be at least 1.
		String[] languageNames = getResources().getStringArray(R.array.supported_languages); 
		
		String[] filteredLanguageNames = new String[languageIndices.size()];
		String[] filteredLanguageIndices = new String[languageIndices.size()];
		int filteredCount = 0;
		for(int i = 0; i < languageIndices.size(); i++)
		{
			int languageIndex = languageIndices.get(i);
			// An ID beyond the name array is skipped; the arrays are trimmed to the
			// offered IDs before use.
			if(languageIndex <= languageNames.length)
			{
				filteredLanguageNames[filteredCount] = languageNames[languageIndex - 1];
				filteredLanguageIndices[filteredCount] = Integer.toString(languageIndex);
				filteredCount++;
			}
		}
		
		ListPreference languagePreferece = (ListPreference)findPreference("language");
		// Entries and values are set together so each name stays aligned with its ID.
		languagePreferece.setEntries(Arrays.copyOf(filteredLanguageNames, filteredCount));
		languagePreferece.setEntryValues(Arrays.copyOf(filteredLanguageIndices, filteredCount));		
	}
}
