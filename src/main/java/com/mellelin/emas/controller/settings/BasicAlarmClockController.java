/*
 * Binds the alarm clock screen to the current basic alarm clock setting. Once the data are
 * complete, updateScreen shows the enabled state and the alarm time, and the change methods write
 * user edits back. reinitCurrentSetting refetches the typed setting after a reconnect.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.BasicAlarmClockScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingBasicAlarmClock;

/**
 * Controller for the Basic Alarm Clock settings dialog.
 * 
 */
public class BasicAlarmClockController extends BaseSettingsController
{

	BasicAlarmClockScreen mView;
	
	AAMSettingBasicAlarmClock mSetting;
	
	public BasicAlarmClockController(BasicAlarmClockScreen view)
	{
		mView = view;
		
		mSetting = (AAMSettingBasicAlarmClock)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	BaseSettingsScreen getView()
	{
		return mView;
	}

	@Override
	protected void reinitCurrentSetting()
	{
		mSetting = (AAMSettingBasicAlarmClock)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	protected void updateScreen()
	{
		super.updateScreen();
		
		if(mSetting.isDataComplete())
		{
			mView.setAlarmEnabled(mSetting.isEnabled());
			mView.setAlarmTime(mSetting.getHour(), mSetting.getMinute());
		}
	}

	public void changeAlarmEnabled(boolean enabled)
	{
		mSetting.setEnabled(enabled);
	}

	public void changeAlarmTime(int hour, int minute)
	{
		// Both values are narrowed to byte, so only -128 to 127 pass unchanged; hours 0 to 23 and
		// minutes 0 to 59 fit.
		mSetting.setAlarmTime((byte)hour, (byte)minute);
	}

}
