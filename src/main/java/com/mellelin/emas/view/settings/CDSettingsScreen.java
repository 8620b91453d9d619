/*
 * Shows a wake-up mode list whose stored values are numeric strings. A user choice is parsed to an
 * int for CDSettingsController.setWakeupMode, and setWakeupMode on this screen turns an int back
 * into the list value and shows its label. The controller runs between onStart and onStop.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.CDSettingsController;

public class CDSettingsScreen extends BaseSettingsScreen
{
    CDSettingsController mController;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_cd_wakeup_mode);
        
        mController = new CDSettingsController(this);
        
        ListPreference wakeupMode = (ListPreference) findPreference("wakeupMode");
       
        wakeupMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The list value is a string such as "1", parsed to 1; a non-numeric entry value
                // in the XML would throw.
                int intVal = Integer.parseInt(
                        ((String) newValue));
                
                mController.setWakeupMode(intVal);
                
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
    
    public void setWakeupMode(int wakeupMode)
    {
        ListPreference pref = (ListPreference) findPreference("wakeupMode");
        
        pref.setValue(Integer.toString(wakeupMode));
        // The summary shows the label that matches the value just set.
        pref.setSummary(pref.getEntry());
        // The list is enabled only once a mode has been written into it.
        pref.setEnabled(true);
    }
}
