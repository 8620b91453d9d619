/*
 * Shows a pairing entry and a category of registered remotes, backed by a MellelinRemoteController
 * that runs between onStart and onStop. A click on the pairing entry starts pairing. An options
 * menu, offered only when the controller allows it, deletes paired remotes or reinitializes the RF
 * module. The public setters show the connection state, rebuild the remote list and enable or
 * disable pairing.
 */
package com.mellelin.emas.view.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuItem;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.settings.MellelinRemoteController;

public class MellelinRemoteScreen extends BaseSettingsScreen
{
    MellelinRemoteController mController;
    
    PreferenceCategory mRegisteredRemotes;
    
    Preference mStartPairing;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Unlike the other screens, the controller is built before super.onCreate, so it exists
        // before any base-class setup runs.
        mController = new MellelinRemoteController(this);
        
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences_remotes);

        mStartPairing = findPreference("startPairing");
        mStartPairing.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                mController.startPairing();

                // Returning false leaves the click unhandled, so the default handling for the
                // entry still runs.
                return false;
            }
        });
        
        mRegisteredRemotes = (PreferenceCategory) findPreference("registeredRemotes");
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // When the controller refuses, returning false shows no options menu at all.
        if (mController.isMenuAlloed())
        {
            getMenuInflater().inflate(R.menu.preferences_remotes, menu);

            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.deletePairedRemotes:
            mController.deletePairedRemotes();

            return true;

        case R.id.reinitRF:
            mController.reinitRFModule();

            return true;

        default:
            // Other items, including the up arrow, fall through to the base class.
            return super.onOptionsItemSelected(item);
        }
    }

    public void setRemoteConnected(boolean connected)
    {
        mStartPairing.setSummary(connected ? R.string.settings_remotes_connected
                : R.string.settings_remotes_not_connected);
    }
    
    public void clearPairedRemotes()
    {
        mRegisteredRemotes.removeAll();
    }
    
    @SuppressWarnings("deprecation")
    public void addPairedRemote(String serial, String lastConnected)
    {
        // Entries get no key, so they are not looked up later; the list is rebuilt through
        // clearPairedRemotes and addPairedRemote.
        Preference remote = new Preference(this);
        
        remote.setTitle(serial);
        remote.setSummary(lastConnected);
        
        mRegisteredRemotes.addPreference(remote);
    }
    
    public void setStartPairingEnabled(boolean enabled)
    {
        mStartPairing.setEnabled(enabled);
    }
}
