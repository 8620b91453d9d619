/*
 * Shows and changes a single on/off trigger-in flag; the current setting itself is the trigger-in
 * setting and is re-read on reinit. updateScreen shows its state only once the data is complete,
 * and setTriggerIn writes the user's choice straight back to the setting.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.TriggerInScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingTriggerIn;

public class TriggerInController extends BaseSettingsController {

    TriggerInScreen mView;
    AAMSettingTriggerIn mSetting;

    public TriggerInController(TriggerInScreen view) {
        mView = view;
        mSetting = mMiddleware.getSettings().<AAMSettingTriggerIn>getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = mMiddleware.getSettings().<AAMSettingTriggerIn>getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();
        if(mSetting.isDataComplete()) {
            mView.setTriggerIn(mSetting.isEnabled());
        }
    }

    public void setTriggerIn(boolean enabled) {
        mSetting.setEnabled(enabled);
    }

}
