/*
 * Binds the party-mode client screen to the middleware's visibility setting, showing it once the
 * data is complete and writing the user's choice back.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.PartymodeClientScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingPartymodeClient;

public class PartymodeClientController extends BaseSettingsController {

	PartymodeClientScreen mView;
	AAMSettingPartymodeClient mSetting;
	
	public PartymodeClientController(PartymodeClientScreen view) {
		mView = view;
		mSetting = (AAMSettingPartymodeClient)mMiddleware.getSettings().getCurrentSetting();
	}
	
	@Override
	BaseSettingsScreen getView() {
		return mView;
	}

	@Override
	protected void reinitCurrentSetting() {
		mSetting = (AAMSettingPartymodeClient)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	protected void updateScreen() {
		super.updateScreen();
		
		if(mSetting.isDataComplete()) {
			mView.setVisible(mSetting.isVisible());
		}
	}
	
	public void setVisible(boolean isVisible) {
		// The setting is written only on a change, so choosing the current value sends nothing.
		if (mSetting.isVisible() != isVisible) {
			mSetting.setVisible(isVisible);
		}
	}

}
