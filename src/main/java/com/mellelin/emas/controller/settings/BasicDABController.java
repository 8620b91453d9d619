/*
 * Binds the DAB screen to the current basic DAB setting. It shows the selected band once the data
 * are complete and sends a band change only when the chosen index differs from the current one.
 * reinitCurrentSetting refetches the typed setting after a reconnect.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.BasicDABScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingBasicDAB;

/**
 * Controller for the Basic DAB settings dialog.
 * 
 */
public class BasicDABController extends BaseSettingsController
{
	
	BasicDABScreen mView;
	
	AAMSettingBasicDAB mSetting;

	public BasicDABController(BasicDABScreen view)
	{
		mView = view;
		
		mSetting = (AAMSettingBasicDAB)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	protected void updateScreen()
	{
		super.updateScreen();
		
		if(mSetting.isDataComplete())
		{
			mView.setCurrentBand(mSetting.getBand());
		}
	}

	public void selectBand(int index)
	{
		// Choosing index 1 while the band is already 1 sends nothing.
		if(index != mSetting.getBand())
		{
			mSetting.setBand(index);
		}
	}
	
	@Override
	BaseSettingsScreen getView()
	{
		return mView;
	}

	@Override
	protected void reinitCurrentSetting()
	{
		mSetting = (AAMSettingBasicDAB)mMiddleware.getSettings().getCurrentSetting();
	}


}
