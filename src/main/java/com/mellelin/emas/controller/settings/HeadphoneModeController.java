/*
 * Ties the headphone mode screen to the middleware's current setting. Once its data is complete,
 * the screen shows whether headphone mode is on, and toggles from the screen are written straight
 * to the setting.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.HeadphoneModeScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingHeadphoneMode;

public class HeadphoneModeController extends BaseSettingsController {
    HeadphoneModeScreen mView;
    AAMSettingHeadphoneMode mSetting;

    public HeadphoneModeController(HeadphoneModeScreen view) {
        mView = view;
        mSetting = (AAMSettingHeadphoneMode)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        // Re-reads the current setting, so later screen updates and writes go to the entry now
        // selected.
        mSetting = (AAMSettingHeadphoneMode)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();
        if (mSetting.isDataComplete()) {
            mView.setHeadphoneMode(mSetting.isHeadphonemodeEnabled());
        }
    }

    public void setHeadphoneMode(boolean isEnabled) {
        mSetting.setHeadphonemodeEnabled(isEnabled);
    }
}
