/*
 * Edits a manual network setup that arrives in the launching Intent's extras and hands it back as
 * the activity result. onCreate fills a DHCP checkbox and five address fields from the extras. All
 * five fields share one listener, which accepts text only if it matches a dotted IPv4 pattern.
 * Save copies the current preference values into a new Intent under the same keys, sets RESULT_OK
 * and finishes. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.mellelin.emas.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;

import com.mellelin.emas.R;
import com.mellelin.emas.util.EditorDoneActionListener;
import com.mellelin.emas.util.EditorFocusRequestor;

/**
 * Settings screen implementation for configuring the device's IP manually.
 * 
 */
public class IpConfigurationScreen extends BaseSettingsScreen
{
	/**
	 * Each key is both the preference key in the XML and the extra name, in the incoming Intent
	 * and in the result.
	 */
	public static final String KEY_DHCP = "dhcp";
	public static final String KEY_IP = "ip";
	public static final String KEY_SUBNET_MASK = "subnetMask";
	public static final String KEY_GATEWAY = "gateway";
	public static final String KEY_DNS1 = "dns1";
	public static final String KEY_DNS2 = "dns2";
	
	private static final String IPADDRESS_PATTERN = 
    	    "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
    	    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
    	    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
    	    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_ip_settings);
		
		Intent intent = getIntent();
		
		// DHCP defaults to true when the extra is absent. A missing string extra comes back as
		// null, which leaves that field's text and summary empty.
		boolean dhcpEnabled = intent.getBooleanExtra(KEY_DHCP, true);
		CheckBoxPreference dhcpPreference = (CheckBoxPreference) findPreference(KEY_DHCP);
		dhcpPreference.setChecked(dhcpEnabled);
		
		// Returning false throws away the typed value and keeps the previous text, after
		// validateIpAddress has shown its error dialog. The summary is updated by hand, and only
		// for accepted values.
		Preference.OnPreferenceChangeListener ipChangeListener = new Preference.OnPreferenceChangeListener() 
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				String ipAddress = (String) newValue;
				if(validateIpAddress(preference, ipAddress))
				{
					preference.setSummary(ipAddress);
					return true;
				}
				else
				{
					return false;
				}
			}
		};
		
		String ip = intent.getStringExtra(KEY_IP);
		EditTextPreference ipPreference = (EditTextPreference) findPreference(KEY_IP); 
		ipPreference.setText(ip);
		ipPreference.setSummary(ip);
		ipPreference.setOnPreferenceChangeListener(ipChangeListener);
		// The same three hookups are repeated for each address field: the shared validator,
		// EditorDoneActionListener on the dialog's editor actions, and EditorFocusRequestor on
		// clicks.
		ipPreference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(ipPreference));
		ipPreference.setOnPreferenceClickListener(new EditorFocusRequestor());
		
		String subnetMask = intent.getStringExtra(KEY_SUBNET_MASK);
		EditTextPreference subnetMaskPreference = (EditTextPreference) findPreference(KEY_SUBNET_MASK); 
		subnetMaskPreference.setText(subnetMask);
		subnetMaskPreference.setSummary(subnetMask);
		subnetMaskPreference.setOnPreferenceChangeListener(ipChangeListener);
		subnetMaskPreference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(subnetMaskPreference));
		subnetMaskPreference.setOnPreferenceClickListener(new EditorFocusRequestor());
		
		String gateway = intent.getStringExtra(KEY_GATEWAY);
		EditTextPreference gatewayPreference = (EditTextPreference) findPreference(KEY_GATEWAY); 
		gatewayPreference.setText(gateway);
		gatewayPreference.setSummary(gateway);
		gatewayPreference.setOnPreferenceChangeListener(ipChangeListener);
		gatewayPreference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(gatewayPreference));
		gatewayPreference.setOnPreferenceClickListener(new EditorFocusRequestor());
		
		String dns1 = intent.getStringExtra(KEY_DNS1);
		EditTextPreference dns1Preference = (EditTextPreference) findPreference(KEY_DNS1); 
		dns1Preference.setText(dns1);
		dns1Preference.setSummary(dns1);
		dns1Preference.setOnPreferenceChangeListener(ipChangeListener);
		dns1Preference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(dns1Preference));
		dns1Preference.setOnPreferenceClickListener(new EditorFocusRequestor());
		
		String dns2 = intent.getStringExtra(KEY_DNS2);
		EditTextPreference dns2Preference = (EditTextPreference) findPreference(KEY_DNS2); 
		dns2Preference.setText(dns2);
		dns2Preference.setSummary(dns2);
		dns2Preference.setOnPreferenceChangeListener(ipChangeListener);
		dns2Preference.getEditText().setOnEditorActionListener(new EditorDoneActionListener(dns2Preference));
		dns2Preference.setOnPreferenceClickListener(new EditorFocusRequestor());
	}

	/**
	 * Used by an activity for validating the IP address before returning it to the calling activity.
	 * 
	 * @param preference IP related preference.
	 * @param ipAddress New IP address.
	 * 
	 * @return True if IP address format is valid.
	 */
	protected boolean validateIpAddress(Preference preference, String ipAddress) 
	{
		// matches needs the whole string to fit the pattern, so empty text or surrounding spaces
		// are rejected.
		if(!ipAddress.matches(IPADDRESS_PATTERN))
		{
			// The preference's title is put into the message so the user sees which field was
			// wrong.
			String message = getString(R.string.settings_network_invalid_ip_format, preference.getTitle());
			showErrorDialog(message);
			return false;
		}
		else
		{
			return true;
		}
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
		// Handle item selection
		switch(item.getItemId())
		{
		case R.id.cancel:
			// No setResult call is made here, so the caller gets RESULT_CANCELED and none of the
			// edited values.
			finish();
			return true;
		case R.id.save:
			// The result has to be set before finish, so that the caller receives it.
			saveResult();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);			
		}
	}
	
	/**
	 * The values come from the preferences rather than the incoming Intent. Values loaded at start
	 * and left unedited are returned as they came, because only edits pass through the validator.
	 */
	private void saveResult()
	{
		Intent intent = new Intent();
		
		CheckBoxPreference dhcpPreference = (CheckBoxPreference) findPreference(KEY_DHCP);
		boolean dhcpEnabled = dhcpPreference.isChecked();
		intent.putExtra(KEY_DHCP, dhcpEnabled);
		
		EditTextPreference ipPreference = (EditTextPreference) findPreference(KEY_IP);
		String ip = ipPreference.getText();
		intent.putExtra(KEY_IP, ip);
		
		EditTextPreference subnetMaskPreference = (EditTextPreference) findPreference(KEY_SUBNET_MASK);
		String subnetMask = subnetMaskPreference.getText();
		intent.putExtra(KEY_SUBNET_MASK, subnetMask);
		
		EditTextPreference gatewayPreference = (EditTextPreference) findPreference(KEY_GATEWAY);
		String gateway = gatewayPreference.getText();
		intent.putExtra(KEY_GATEWAY, gateway);
		
		EditTextPreference dns1Preference = (EditTextPreference) findPreference(KEY_DNS1);
		String dns1 = dns1Preference.getText();
		intent.putExtra(KEY_DNS1, dns1);
		
		EditTextPreference dns2Preference = (EditTextPreference) findPreference(KEY_DNS2);
		String dns2 = dns2Preference.getText();
		intent.putExtra(KEY_DNS2, dns2);
		
		setResult(RESULT_OK, intent);
	}
}
