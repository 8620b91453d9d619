/*
 * Shows the app-wide settings page from a preference XML and passes two user actions to an
 * AppSettingsController: a click on the clearCache entry and a change of the playMyFiles checkbox.
 * showWaitDialog and closeWaitDialog share mProgressDialog, so a close acts only on the dialog the
 * last show opened. The answer to a permission request made with PERMISSION_REQUEST_MY_FILES
 * arrives in onRequestPermissionsResult. There it either turns the setting on or shows a denial
 * alert.
 */
package com.mellelin.emas.view.settings;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.AppSettingsController;
import com.mellelin.emas.view.dialog.AlertDialogFragment;

public class AppSettingsScreen extends BaseSettingsScreen
{
    /**
     * Constant gate for wiring the clearCache entry; while it is true, the XML must hold a
     * preference with that key or the listener setup fails.
     */
    private final boolean CLEAR_CACHE_SUPPORTED = true;
    
    AppSettingsController mController;
    
    ProgressDialog mProgressDialog;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The XML has to be loaded before the findPreference calls below, which return null
        // otherwise.
        addPreferencesFromResource(R.xml.preferences_app_settings);
        
        mController = new AppSettingsController(this);
        
        if (CLEAR_CACHE_SUPPORTED)
        {
            Preference deleteCache = findPreference("clearCache");
    
            deleteCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    mController.clearCache();
                    
                    // Disabling the entry after the first click keeps the cache clear from being
                    // started twice; nothing in this class enables it again.
                    preference.setEnabled(false);
    
                    return true;
                }
            });
        }
        
        Preference enablePlayMyFiles = findPreference("playMyFiles");
        
        enablePlayMyFiles.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The controller's answer decides whether the checkbox takes the new value: false
                // leaves it as it was.
                return mController.playMyFiles((Boolean) newValue);
            }
        });
    }
    
    @TargetApi(9)
    public void showWaitDialog(int strResId)
    {
        // Indeterminate and not cancelable by the user, so it stays until closeWaitDialog runs.
        mProgressDialog = ProgressDialog.show(this, "",
                getResources().getString(strResId), true, false);
    }
    
    public static final int PERMISSION_REQUEST_MY_FILES = 1;
    
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        switch (requestCode)
        {
        case PERMISSION_REQUEST_MY_FILES:
            // An empty result array, which Android delivers when the request is interrupted, is
            // handled the same as a denial.
            if ((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // permission was granted, update setting
                ((CheckBoxPreference) findPreference("playMyFiles")).setChecked(true);
                // setChecked from code does not fire the change listener, so the controller must
                // be told directly.
                mController.playMyFiles(true);
            } else
            {
                AlertDialogFragment fragment =
                        AlertDialogFragment.newInstance(R.string.play_my_files_permissions_denied_title,
                                R.string.play_my_files_permissions_denied_message);
                
                fragment.show(getFragmentManager(), null);
            }
            return;
        }
    }
    
    @TargetApi(9)
    public void closeWaitDialog()
    {
        // The null check makes a repeated close harmless, and clearing the field lets the next
        // showWaitDialog start fresh.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
