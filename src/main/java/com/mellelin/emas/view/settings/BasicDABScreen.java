/*
 * Shows a band list whose stored values are numeric strings. A user choice is parsed to an int for
 * BasicDABController.selectBand, while setCurrentBand turns an int back into the matching list
 * value and shows its label. The controller runs between onStart and onStop.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.BasicDABController;

public class BasicDABScreen extends BaseSettingsScreen
{
    BasicDABController mController;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_basic_dab);
        
        mController = new BasicDABController(this);
        
        ListPreference band = (ListPreference) findPreference("band");
        
        band.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // ListPreference values are strings, so "2" becomes 2; a non-numeric entry value
                // in the XML would throw here.
                int bandVal = Integer.parseInt(
                        ((String) newValue));
                
                mController.selectBand(bandVal);
                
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
    
    public void setCurrentBand(int selectedBand)
    {
        ListPreference pref = (ListPreference) findPreference("band");
        
        pref.setValue(Integer.toString(selectedBand));
        // getEntry gives the label that matches the value just set, so the summary reads as the
        // visible choice rather than the number.
        pref.setSummary(pref.getEntry());
        // The list is enabled only once a band has been written into it.
        pref.setEnabled(true);
    }
}
