/*
 * Shared lifecycle for setting screens. The constructor takes the middleware's current setting,
 * and start registers for "SettingsDataChanged" and turns on the setting's notifications. Each
 * notification calls updateScreen, and stop undoes both steps. Subclasses supply the view and keep
 * a typed setting, which reinitCurrentSetting refetches when connection state 4 arrives. Error
 * codes map to string resources for error dialogs.
 */
package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.util.Log;

/**
 * Base controller for displaying a setting.
 * 
 */
public abstract class BaseSettingsController extends BaseController
{
	
	SettingsReceiver mSettingsReceiver = new SettingsReceiver();
	
	AAMSetting mSetting;
	
	/**
	 * Set after the first updateScreen pass, so the setting number is appended to the title once
	 * and not on every refresh.
	 */
	boolean mSettingNumberApplied;
	
	/**
	 * Holds the notification flag the setting had before start, so stop turns notifications off
	 * only if they were off then.
	 */
	boolean mSendNotification;

	public BaseSettingsController()
	{
		mSetting = mMiddleware.getSettings().getCurrentSetting();
	}

	abstract BaseSettingsScreen getView();
	
	abstract void reinitCurrentSetting();

	@Override
	public void start()
	{
		super.start();
		
		// With no setting there is nothing to show, so the screen closes instead of registering a
		// receiver.
		if(mSetting == null)
		{
			// This is really unexpected. Settings might not be ready yet.
			getView().finish();
		}
		else
		{
			// Register receiver for settings data changed notification
			mMiddleware.getNotification().receive(mSettingsReceiver, "SettingsDataChanged");
			// Enable sending of notifications from the setting
			mSendNotification = mSetting.isSendNotification();
			mSetting.setSendNotification(true);
			// Update the screen now
			updateScreen();
		}
	}

	@Override
	public void stop()
	{	
		super.stop();
		
		mMiddleware.getNotification().cancelReceive(mSettingsReceiver);

		if(mSetting != null && !mSendNotification)
		{
			// Disable sending of notifications from the settings
			mSetting.setSendNotification(false);
		}
	}

	protected void onSettingsDataChanged()
	{
		updateScreen();
	}
	
	@Override
	protected void handleSettingsError(int error, String reason)
	{
		int resId = getMessageForError(error);
		
		// Known codes get their own message, unknown codes other than -10 show a generic text with
		// the code, and -10 shows nothing. For example, 57 gives the no WLAN configuration message
		// and 99 gives the unknown-error text with 99.
		if(resId != 0)
		{
			getView().showErrorDialog(resId);
		}
		else if(error != -10)
		{
			getView().showErrorDialog(getView().getResources().getString(R.string.error_unknown, error)); 
		}
	}

	protected void updateScreen()
	{
		if(mSetting == null) return;
		
		if(!mSettingNumberApplied)
		{
			// A result of 0 leaves the title unchanged; a number 2 turns title "X" into "X 2".
			int n = mMiddleware.getSettings().getSettingNumber(mSetting);
			if(n != 0)
			{
				// Show the setting number in the activity title on the action bar
				String title = getView().getTitle() + " " + n;
				getView().getActionBar().setTitle(title);
			}
			
			mSettingNumberApplied = true;
		}
		
		// The progress indicator stays visible until the setting reports complete data.
		getView().setProgressBarIndeterminateVisibility(!mSetting.isDataComplete());
	}
	
	@Override
	protected Activity getActivity()
	{
		return getView();
	}

	private class SettingsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// determine which setting sent the notification
			short configId = intent.getExtras().getShort("AAMSetting");
			Log.d("BaseSettingsController", "SETTINGS_DATA_CHANGED "+configId);
			
			// Let subclasses implement the rest
			onSettingsDataChanged();
		}
	}
	
	@Override
	protected void handleConnectionChanged(int state)
	{
		super.handleConnectionChanged(state);
		
		if(state == 4)
		{
			// Try to obtain the current setting again.
			
			if(mSetting != null && !(mSetting instanceof AAMSettingGroup))
			{
				mSetting = mMiddleware.getSettings().getSettingForHandle(mSetting.getHandle());
			}
			
			// And re-init
			if(mSetting != null)
			{
				// The subclasses' reinitCurrentSetting reads getCurrentSetting, so the setting is
				// selected before it runs.
				mMiddleware.getSettings().selectSetting(mSetting);
				mSetting.setSendNotification(true);
				reinitCurrentSetting();
				
				getView().dismissResetProgress();
				updateScreen();
			}
			else 
			{
				// This is really unexpected. Settings might not be ready yet.
				getView().finish();
			}
		}
	}

	/**
	 * Maps a middleware error code to a message resource and returns 0 for codes with no entry,
	 * which handleSettingsError treats as unknown.
	 */
	public static int getMessageForError(int error)
	{
		switch(error)
		{
			case 40:
				return R.string.error_invalid_name;
				
			case 41:
				return R.string.error_name_too_long;
				
			case 51:
				return R.string.error_no_date_info;
				
			case 52:
				return R.string.error_invalid_language;
				
			case 53:
				return R.string.error_language_not_supported;
				
			case 54:
				return R.string.error_no_time;
			
			case 55:
				return R.string.error_wrong_time;
			
			case 56:
				return R.string.error_invalid_deviation;
				
			case 57:
				return R.string.error_no_wlan_configuration;
				
			case 58:
				return R.string.error_invalid_security;
				
			case 59:
				return R.string.error_invalid_cipher;
				
			case 60:
				return R.string.error_invalid_ssid;
				
			case 61:
				return R.string.error_invalid_wep_key_idx;
				
			case 62:
				return R.string.error_invalid_passphrase;
				
			case 63:
				return R.string.error_no_wlan_driver;
				
			case 67:
				return R.string.error_invalid_value;
			
			case 64:
				return R.string.error_invalid_balance;
				
			case 68:
				return R.string.error_invalid_band;
				
			case 69:
				return R.string.error_band_not_supported;
				
			case 70:
				return R.string.error_invalid_volume;
			
			case 71:
				return R.string.error_invalid_update_source;
			
			case 72:
				return R.string.error_no_update_file;
			
			case 73:
				return R.string.error_no_update_info;
				
			case 74:
				return R.string.error_invalid_hour;
				
			case 75:
				return R.string.error_invalid_minute;
				
			case 76:
				return R.string.error_invalid_alarm_source_handle;
				
			case 77:
				return R.string.error_invalid_suffix;
				
			case 78:
				return R.string.error_invalid_alarm_volume;
				
			case 84:
				return R.string.error_source_sync_not_supported;
				
			case 79:
				return R.string.error_invalid_minutes;
				
			case 80:
				return R.string.error_invalid_timeout;
				
			case 81:
				return R.string.error_start_pairing_error;
				
			case 82:
				return R.string.error_no_paired_device_info;
				
			case 83:
				return R.string.error_rf_connected;
		}
		
		return 0;
	}

}
