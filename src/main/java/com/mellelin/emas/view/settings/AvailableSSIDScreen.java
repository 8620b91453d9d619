/*
 * Fills an empty preference page at run time with a list of network names. An intent extra chooses
 * the controller, and the controller runs between onStart and onStop. deleteAllSSIDs, addSSID and
 * addEnterSSID build the list. A click on a listed name sends its network id to selectSSID, and
 * text typed into the manual entry goes to the String overload of selectSSID.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputFilter;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.AvailableSSIDController;
import com.mellelin.emas.controller.settings.BaseSSIDController;
import com.mellelin.emas.controller.settings.LocalSSIDController;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

public class AvailableSSIDScreen extends BaseSettingsScreen
{
    /**
     * Intent extra read in onCreate; a missing extra counts as true and selects the local
     * controller.
     */
    public static final String KEY_IS_LOCAL_SSID = "isLocalSSID";
    
    /**
     * Typed as the shared base so the lifecycle calls and selectSSID work with either concrete
     * controller.
     */
    BaseSSIDController mController;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_empty);
        
        if (getIntent().getBooleanExtra(KEY_IS_LOCAL_SSID, true))
        {   
            mController = new LocalSSIDController(this); 
        } else
        {
            mController = new AvailableSSIDController(this);
        }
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
    
    public void deleteAllSSIDs()
    {
        // This also removes the manual entry, so addEnterSSID has to run again after a clear if
        // that entry should stay.
        getPreferenceScreen().removeAll();
    }
    
    @SuppressWarnings("deprecation")
    public void addSSID(String ssid, final int netId)
    {
        Preference ssidPref = new Preference(this);
        
        ssidPref.setTitle(ssid);
        // The network id is stored as the key so the click handler can recover it; for example,
        // netId 7 becomes key "7" and is parsed back to 7.
        ssidPref.setKey(Integer.toString(netId));
        ssidPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                mController.selectSSID(Integer.parseInt(preference.getKey()));
                
                return true;
            }
        });
        
        getPreferenceScreen().addPreference(ssidPref);
    }
    
    @SuppressWarnings("deprecation")
    public void addEnterSSID()
    {
        EditTextPreference enterSsidPref = new EditTextPreference(this);
        
        enterSsidPref.setTitle(R.string.settings_network_wlan_enter_ssid);
        enterSsidPref.setDialogTitle(R.string.settings_network_wlan_ssid);
        
        // Input is cut to 32 characters and kept to one line.
        enterSsidPref.getEditText().setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(32) });
        enterSsidPref.getEditText().setSingleLine(true);
        
        enterSsidPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                mController.selectSSID((String) newValue);
                
                // Returning false keeps the typed text from being stored in the preference; the
                // controller has already received it.
                return false;
            }
        });

        enterSsidPref.getEditText().setOnEditorActionListener(
                new EditorDoneActionListener(enterSsidPref));
        enterSsidPref.setOnPreferenceClickListener(new EditorFocusRequestor());
        
        getPreferenceScreen().addPreference(enterSsidPref);
    }
}
