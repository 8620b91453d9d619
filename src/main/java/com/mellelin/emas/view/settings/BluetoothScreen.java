/*
 * Builds the Bluetooth page in sections. Each of the five sections is added from its own XML only
 * when the controller reports support, in the fixed order of onCreate, which is also the order on
 * screen. User changes to visibility, codec, base volume and source selection go to the
 * controller, and the public setters write values back and enable each entry. Paired devices are
 * listed in a category with keys equal to their position. A context menu on those rows removes one
 * device or all of them.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.BluetoothController;

public class BluetoothScreen extends BaseSettingsScreen
{
    BluetoothController mController;
    
    /**
     * Each section field stays null when its section is not supported, so its setter must only be
     * called for supported sections.
     */
    CheckBoxPreference mSourceSelection;
    
    PreferenceCategory mPairedDevices;
    
    ListPreference mCodec;
    
    SeekBarPreference mBaseVolume;
    
    ListPreference mVisibilityMode;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The controller has to exist before the support checks below, which decide what the page
        // contains.
        mController = new BluetoothController(this);
        
        if (mController.isVisibilitySupported())
        {
            initVisibility();
        }
        
        if (mController.isCodecModeSupported())
        {
            initCodecMode();
        }
        
        if (mController.isBaseVolumeSupported())
        {
            initBaseVolume();
        }
        
        if (mController.isSourceSelectionSupported())
        {
            initSourceSelection();
        }
        
        if (mController.isPairedDevicesSupported())
        {
            initPairedDevices();
        }
    }
    
    @SuppressWarnings("deprecation")
    private void initVisibility()
    {
        addPreferencesFromResource(R.xml.preferences_bluetooth_visibility);
        
        mVisibilityMode = (ListPreference) findPreference("visibilityMode");
        
        mVisibilityMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The list value is a numeric string parsed to the int mode.
                int visibilityMode = Integer.parseInt(
                        ((String) newValue));
                
                mController.setVisibilityMode(visibilityMode);
                
                return true;
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    private void initCodecMode()
    {
        addPreferencesFromResource(R.xml.preferences_bluetooth_codec);
        
        mCodec = (ListPreference) findPreference("codec");
        
        mCodec.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                int codec = Integer.parseInt(((String) newValue));
                
                mController.setCodecMode(codec);
                
                return true;
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    private void initBaseVolume()
    {
        addPreferencesFromResource(R.xml.preferences_bluetooth_default_volume);
        
        mBaseVolume = (SeekBarPreference) findPreference("defaultVolume");
        
        mBaseVolume.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The controller gets the preference's current value rather than newValue.
                mController.setBaseVolume(mBaseVolume.getCurrentValue());
                
                return true;
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    private void initSourceSelection()
    {
        addPreferencesFromResource(R.xml.preferences_bluetooth_source_selection);
        
        mSourceSelection = (CheckBoxPreference) findPreference("sourceSelection");
        
        mSourceSelection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                mController.setSourceSelection((Boolean) newValue);
                
                return true;
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    private void initPairedDevices()
    {
        addPreferencesFromResource(R.xml.preferences_bluetooth_paired_devices);
        
        mPairedDevices = (PreferenceCategory) findPreference("pairedDevices");
        
        // The whole list is registered, so every row reaches onCreateContextMenu and the filtering
        // happens there.
        registerForContextMenu(getListView());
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
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        // The position counts every row of the page, so the preference is taken from the list, not
        // from the category.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int pos = info.position;
        
        Preference preference = (Preference) getListView().getItemAtPosition(pos);
        
        // Rows outside the paired-devices category get no items and therefore no menu.
        if (mPairedDevices.findPreference(preference.getKey()) == null)
        {
            return;
        }
        
        menu.setHeaderTitle(preference.getTitle());
        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.preferences_bluetoth_context, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.deviceRemove:
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int pos = info.position;
            
            Preference preference = (Preference) getListView().getItemAtPosition(pos);
            
            // The key is the index given by addPairedDevice; for example, the third device added
            // has key "2" and removes device 2.
            int number = Integer.parseInt(preference.getKey());
            
            mController.removePairedDevice(number);
            
            return true;
        case R.id.deviceRemoveAll:
            mController.removeAllPairedDevices();
            
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    public void setVisibilityMode(int visibilityMode)
    {
        mVisibilityMode.setValue(Integer.toString(visibilityMode));
        mVisibilityMode.setSummary(mVisibilityMode.getEntry());
        mVisibilityMode.setEnabled(true);
    }
    
    public void setCodecMode(int codecMode)
    {
        mCodec.setValue(Integer.toString(codecMode));
        mCodec.setSummary(mCodec.getEntry());
        mCodec.setEnabled(true);
    }
    
    /**
     * Sets the slider's range and starting value; the summary shows that starting value.
     */
    public void setBaseVolume(int minVolume, int maxVolume, int defaultVolume)
    {
        mBaseVolume.setMinValue(minVolume);
        mBaseVolume.setMaxValue(maxVolume);
        mBaseVolume.setDefaultValue(defaultVolume);
        mBaseVolume.setSummary(Integer.toString(defaultVolume));
        mBaseVolume.setEnabled(true);
    }
    
    public void setSourceSelection(boolean sourceSelection)
    {
        mSourceSelection.setChecked(sourceSelection);
        mSourceSelection.setEnabled(true);
    }
    
    public void clearPairedDevices()
    {
        // Emptying the category resets its count, so keys start again at 0 for the next devices
        // added.
        mPairedDevices.removeAll();
    }
    
    @SuppressWarnings("deprecation")
    public void addPairedDevice(String name, String address)
    {
        Preference device = new Preference(this);
        
        device.setTitle(name);
        device.setSummary(address);
        // The key is the count before adding: the first device gets "0" and the second "1", so
        // keys match list order only when devices are added in order after a clear.
        device.setKey(Integer.toString(mPairedDevices.getPreferenceCount()));
        
        mPairedDevices.addPreference(device);
    }
}
