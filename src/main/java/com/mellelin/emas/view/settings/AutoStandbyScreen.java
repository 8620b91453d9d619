/*
 * Shows one autoStandby checkbox and keeps it in step with an AutoStandbyController. The
 * controller runs between onStart and onStop, user toggles go to updateAutoStandby, and
 * setAutoStandby writes a value back into the checkbox.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.AutoStandbyController;

public class AutoStandbyScreen extends BaseSettingsScreen
{
    AutoStandbyController mController;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_auto_standby);
        
        mController = new AutoStandbyController(this);
        
        Preference autoStandby = findPreference("autoStandby");
        
        autoStandby.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                mController.updateAutoStandby((boolean) ((Boolean) newValue));
                
                // Accepting at once means the checkbox shows the new state before setAutoStandby
                // reports anything back.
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
    
    public void setAutoStandby(boolean autoStandby)
    {
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("autoStandby");
        
        pref.setChecked(autoStandby);
        // The entry is enabled only here, once a value has been written into it.
        pref.setEnabled(true);
    }
}
