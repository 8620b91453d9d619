package com.mellelin.emas.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;

import com.mellelin.emas.R;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

/**
 * Settings screen implementation for configuring the device's WLAN. It is started for a result:
 * save returns the configuration as extras, cancel returns nothing.
 * 
 */
public class WlanConfigurationScreen extends BaseSettingsScreen
{
	/**
	 * Extra names of the input and the result. Security, cipher and WEP key index travel as short
	 * extras both ways; they are also the preference keys.
	 */
	public static final String KEY_IS_LAN = "isLan";
	public static final String KEY_SSID = "ssid";
	public static final String KEY_SECURITY = "security";
	public static final String KEY_CIPHER = "cipher";
	public static final String KEY_WEP_KEY = "wepKey";
	public static final String KEY_PASSWORD = "password";

	private static final int REQUEST_SSID = 1;

	String mSsid;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_wlan_configuration);
		
		Intent intent = getIntent();
		
		// Defaults are those the network controllers use when reading the result.
		setSsid(intent.getStringExtra(KEY_SSID));
		setListValue(KEY_SECURITY, intent.getShortExtra(KEY_SECURITY, (short) 0));
		setListValue(KEY_CIPHER, intent.getShortExtra(KEY_CIPHER, (short) 1));
		setListValue(KEY_WEP_KEY, intent.getShortExtra(KEY_WEP_KEY, (short) 0));
		updateSecurityDependencies();
		
		// A device on the wired network scans for WLANs itself; a device on the WLAN is not asked
		// to, so the phone's own scan is listed instead.
		final boolean isLan = intent.getBooleanExtra(KEY_IS_LAN, false);
		findPreference(KEY_SSID).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent ssidIntent = new Intent(WlanConfigurationScreen.this, AvailableSSIDScreen.class);
				ssidIntent.putExtra(AvailableSSIDScreen.KEY_IS_LOCAL_SSID, !isLan);
				startActivityForResult(ssidIntent, REQUEST_SSID);
				return true;
			}
		});
		
		Preference.OnPreferenceChangeListener listChangeListener = new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The value is stored first, so the summary and the dependent entries see it.
				ListPreference listPreference = (ListPreference) preference;
				listPreference.setValue((String) newValue);
				listPreference.setSummary(listPreference.getEntry());
				updateSecurityDependencies();
				return false;
			}
		};
		findPreference(KEY_SECURITY).setOnPreferenceChangeListener(listChangeListener);
		findPreference(KEY_CIPHER).setOnPreferenceChangeListener(listChangeListener);
		findPreference(KEY_WEP_KEY).setOnPreferenceChangeListener(listChangeListener);
		
		EditTextPreference passwordPreference = (EditTextPreference) findPreference(KEY_PASSWORD);
		passwordPreference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(passwordPreference));
		passwordPreference.setOnPreferenceClickListener(new EditorFocusRequestor());
	}

	/**
	 * The chosen network always brings its SSID; security, cipher and key index only when the
	 * list knows them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_SSID && resultCode == RESULT_OK)
		{
			setSsid(data.getStringExtra(KEY_SSID));
			if(data.hasExtra(KEY_SECURITY))
			{
				setListValue(KEY_SECURITY, data.getShortExtra(KEY_SECURITY, (short) 0));
			}
			if(data.hasExtra(KEY_CIPHER))
			{
				setListValue(KEY_CIPHER, data.getShortExtra(KEY_CIPHER, (short) 1));
			}
			if(data.hasExtra(KEY_WEP_KEY))
			{
				setListValue(KEY_WEP_KEY, data.getShortExtra(KEY_WEP_KEY, (short) 0));
			}
			updateSecurityDependencies();
		}
	}

	private void setSsid(String ssid)
	{
		mSsid = ssid;
		findPreference(KEY_SSID).setSummary(ssid);
	}

	private void setListValue(String key, short value)
	{
		// A value without an entry, such as cipher -1 for an unknown cipher, leaves the summary
		// empty.
		ListPreference listPreference = (ListPreference) findPreference(key);
		listPreference.setValue(Short.toString(value));
		listPreference.setSummary(listPreference.getEntry());
	}

	private short getListValue(String key)
	{
		return Short.parseShort(((ListPreference) findPreference(key)).getValue());
	}

	/**
	 * Security 0 is an open network and needs no password; 1 (WEP) uses a key index, 2 and 3 (WPA,
	 * WPA2) a cipher.
	 */
	private void updateSecurityDependencies()
	{
		short security = getListValue(KEY_SECURITY);
		findPreference(KEY_WEP_KEY).setEnabled(security == 1);
		findPreference(KEY_CIPHER).setEnabled(security == 2 || security == 3);
		findPreference(KEY_PASSWORD).setEnabled(security != 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.save_cancel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case R.id.cancel:
			// Finishes without setResult, so the caller receives RESULT_CANCELED.
			finish();
			return true;
		case R.id.save:
			saveResult();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The network controllers read security, cipher and key index with getShortExtra, so they
	 * must be put as shorts.
	 */
	private void saveResult()
	{
		Intent intent = new Intent();
		intent.putExtra(KEY_SSID, mSsid);
		intent.putExtra(KEY_SECURITY, getListValue(KEY_SECURITY));
		intent.putExtra(KEY_CIPHER, getListValue(KEY_CIPHER));
		intent.putExtra(KEY_WEP_KEY, getListValue(KEY_WEP_KEY));
		intent.putExtra(KEY_PASSWORD, ((EditTextPreference) findPreference(KEY_PASSWORD)).getText());
		
		setResult(RESULT_OK, intent);
	}
}
