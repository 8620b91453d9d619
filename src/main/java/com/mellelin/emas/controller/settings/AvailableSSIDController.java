package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.view.settings.AvailableSSIDScreen;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.middleware.setting.AAMSettingNetwork;
import com.mellelin.emaslib.middleware.setting.AAMSettingWiFiConfiguration;

/**
 * Controller for the screen that shows available SSIDs for an activity.
 * 
 */
public class AvailableSSIDController extends BaseSSIDController
{
	AAMSettingNetwork mSetting;
	
	BroadcastReceiver mAvailableSSIDReceiver;
	
	public AvailableSSIDController(AvailableSSIDScreen view)
	{
		super(view);
		
		AAMSetting setting = mMiddleware.getSettings().getCurrentSetting();
		// For a group, the network setting is its child with capability ID 545.
		if(setting instanceof AAMSettingGroup)
		{
			// The setting might be a group that contains the network setting
			setting = ((AAMSettingGroup)mMiddleware.getSettings().getCurrentSetting()).getChildByCapId((short) 545);
			mSetting = (AAMSettingNetwork)setting;
		}
		else
		{
			// Otherwise it should be the network setting directly
			mSetting = (AAMSettingNetwork)setting;
		}
	
		// Receiver for available SSID list notification:
		mAvailableSSIDReceiver = new BroadcastReceiver()
		{
			// Each notification clears and rebuilds the whole list.
			@Override
			public void onReceive(Context context, Intent intent)
			{
				updateScreen();
			}
		};
	}
	
	@Override
	public void start()
	{
		// The base start adds the "Enter SSID" item, so it is visible before the first list
		// arrives.
		super.start(); // add manual input item
		
		// Start listening for available SSIDs:
		mMiddleware.getNotification().receive(mAvailableSSIDReceiver, "AvailableSSIDs");
		// Request the list of available SSIDs.
		mSetting.loadAvailableSSIDs();
		// Show "searching..." wait indicator
		mView.setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void stop()
	{
		super.stop();
		
		// Unregister so that no list updates reach the screen after stop.
		mMiddleware.getNotification().cancelReceive(mAvailableSSIDReceiver);
	}

	@Override
	protected Activity getActivity()
	{
		return mView;
	}

	private void updateScreen()
	{
		// Re-adding the "Enter SSID" item after the SSIDs keeps it last. Each index passed to
		// addSSID is the position in getAvailableSSIDs.
		mView.setProgressBarIndeterminateVisibility(false);
		mView.deleteAllSSIDs();
		int index = 0;
		for(AAMSettingWiFiConfiguration config : mSetting.getAvailableSSIDs())
		{
			mView.addSSID(config.getSSID(), index++);
		}
		mView.addEnterSSID();
	}

	@Override
	public void selectSSID(int index)
	{
		// The index must be a position from the list last shown. A list changed since then can
		// select a different entry or go out of range.
		AAMSettingWiFiConfiguration config = mSetting.getAvailableSSIDs().get(index);

		Intent data = new Intent();
		data.putExtra("security", config.getSecurity());
		data.putExtra("cipher", config.getCipher());
		data.putExtra("ssid", config.getSSID());
		data.putExtra("wepKey", config.getWEPKeyIndex());
		mView.setResult(Activity.RESULT_OK, data);
		mView.finish();
	}

}
