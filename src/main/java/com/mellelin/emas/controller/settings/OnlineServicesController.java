/*
 * Binds the online services screen to the streaming-quality setting. Once data is complete,
 * updateScreen shows mode 1 or 2 and logs any other mode. setStreamingQuality writes the chosen
 * mode back.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.OnlineServicesScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingOnlineStreamingQuality;
import com.mellelin.emaslib.util.Log;

public class OnlineServicesController extends BaseSettingsController {

	private static final String TAG = "OnlineServicesController";

	private OnlineServicesScreen mView;
	private AAMSettingOnlineStreamingQuality mStreamingQualitySetting;
	
	public OnlineServicesController(OnlineServicesScreen view) {
		mView = view;
		mStreamingQualitySetting = (AAMSettingOnlineStreamingQuality)mMiddleware.getSettings().getCurrentSetting();
	}
	
	@Override
	BaseSettingsScreen getView() {
		return mView;
	}

	@Override
	protected void reinitCurrentSetting() {
		mStreamingQualitySetting = (AAMSettingOnlineStreamingQuality)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	protected void updateScreen() {
		super.updateScreen();
		
		if(!mSetting.isDataComplete()) {
			return;
		}
		
		int mode = mStreamingQualitySetting.getMode();
		// Modes other than 1 or 2 are logged and leave the view unchanged.
		switch (mode) {
			case 1:
			case 2:
				mView.setStreamingQuality(mode);
				break;
			default:
				Log.e(TAG, "Unknown mode: " + mode);
				break;
		}

	}
	
	public void setStreamingQuality(int mode) {
		mStreamingQualitySetting.setMode(mode);
	}
}
