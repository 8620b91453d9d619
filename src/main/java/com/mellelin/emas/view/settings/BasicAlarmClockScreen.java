/*
 * Edits an alarm through an enable checkbox and a time entry, with a BasicAlarmClockController
 * running between onStart and onStop. setAlarmTime stores the reported hour and minute, and the
 * time picker opens with them. A picked time goes to the controller and does not change the
 * summary. The summary changes only when a new time is reported back. onPrepareDialog keeps the
 * reused picker dialog in line with the last reported time.
 */
package com.mellelin.emas.view.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.TimePicker;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.BasicAlarmClockController;

public class BasicAlarmClockScreen extends BaseSettingsScreen
{
    /**
     * Managed dialog id; it must differ from the base class's alert id 100.
     */
    private static final int DIALOG_TIME = 1;
    
    BasicAlarmClockController mController;
    
    /**
     * Last time reported through setAlarmTime; both stay 0 until then, so a picker opened earlier
     * shows 00:00.
     */
    int mAlarmHour;
    int mAlarmMinute;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_basic_alarm_clock);
        
        mController = new BasicAlarmClockController(this);
        
        Preference enable = findPreference("enableAlarm");
        
        enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                mController.changeAlarmEnabled((Boolean) newValue);
                
                return true;
            }
        });
        
        Preference time = findPreference("time");
        
        time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The first showDialog builds the picker through onCreateDialog, and later calls
                // reuse it.
                showDialog(DIALOG_TIME);
                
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
    
    public void setAlarmEnabled(boolean enabled)
    {
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("enableAlarm");
        
        pref.setChecked(enabled);
        pref.setEnabled(true);
    }
    
    /**
     * Stores the time for the picker and formats it with two digits each, for example hour 7 and
     * minute 5 become "07:05".
     */
    public void setAlarmTime(byte hour, byte minute)
    {
        mAlarmHour = hour;
        mAlarmMinute = minute;
        
        Preference time = findPreference("time");
        
        time.setSummary(String.format("%02d:%02d",
                Byte.valueOf(hour), Byte.valueOf(minute)));
        time.setEnabled(true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case DIALOG_TIME:
            // The final true asks for a 24-hour picker.
            return EmasApplication.getUiFactory().getTimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener()
                    {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                        {
                            // Only the controller is told here; the summary waits for
                            // setAlarmTime.
                            mController.changeAlarmTime(hourOfDay, minute);
                        }
                    }, mAlarmHour, mAlarmMinute, true);
        default:
            // Other ids go to the base class so the shared error and warning alert still works.
            return super.onCreateDialog(id);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        // The managed dialog is reused, so show the last reported time each time it opens.
        if (id == DIALOG_TIME && dialog instanceof TimePickerDialog)
        {
            ((TimePickerDialog) dialog).updateTime(mAlarmHour, mAlarmMinute);
        }
    }
}
