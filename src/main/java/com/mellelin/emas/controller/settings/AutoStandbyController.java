/*
 * Binds the auto standby screen to the middleware's current auto standby setting. updateScreen
 * shows the setting's on/off state once its data are complete, and updateAutoStandby writes the
 * user's choice back.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.AutoStandbyScreen;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingAutoStandby;

/**
 * Controller for the auto standby settings dialog
 * 
 */
public class AutoStandbyController extends BaseSettingsController
{
	AutoStandbyScreen mView;
	
	/**
	 * Shadows the base class field, so reinitCurrentSetting must refetch this typed copy after a
	 * reconnect.
	 */
	AAMSettingAutoStandby mSetting;
	
	public AutoStandbyController(AutoStandbyScreen view)
	{
		mView = view;
		
		mSetting = (AAMSettingAutoStandby)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	BaseSettingsScreen getView()
	{
		return mView;
	}

	@Override
	protected void reinitCurrentSetting()
	{
		mSetting = (AAMSettingAutoStandby)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	protected void updateScreen()
	{
		super.updateScreen();
		
		if(mSetting.isDataComplete())
		{
			mView.setAutoStandby(mSetting.isCurrentlyAutoStandby());
		}
	}	
	
	public void updateAutoStandby(boolean enable)
	{
		mSetting.setCurrentlyAutoStandby(enable);	
	}
	
}
