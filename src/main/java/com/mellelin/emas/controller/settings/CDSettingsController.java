/*
 * Shows and changes the wakeup mode of a CD-player setting, taken from the middleware's current
 * setting at construction and again whenever reinitCurrentSetting runs. updateScreen shows the
 * mode only once the setting's data is complete.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.CDSettingsScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingCDPlayerWakeup;

public class CDSettingsController extends BaseSettingsController {
    
CDSettingsScreen mView;
    
    AAMSettingCDPlayerWakeup mSetting;
    
    public CDSettingsController(CDSettingsScreen view) {
        this.mView = view;
        
        mSetting = (AAMSettingCDPlayerWakeup)mMiddleware.getSettings().getCurrentSetting();
    }
    
    @Override
    protected void updateScreen() {
        super.updateScreen();
        if(mSetting.isDataComplete()) {
            mView.setWakeupMode(mSetting.getWakeupMode());
        }
    }
    
    public void setWakeupMode(int mode) {
        // Skips the write when the chosen mode equals the stored one, so choosing the mode already
        // shown does not call setWakeupMode.
        if(mode != mSetting.getWakeupMode()) {
            mSetting.setWakeupMode(mode);
        }
    }

    @Override
    BaseSettingsScreen getView() {
        return this.mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingCDPlayerWakeup)mMiddleware.getSettings().getCurrentSetting();
    }
    
}
