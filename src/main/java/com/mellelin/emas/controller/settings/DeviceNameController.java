/*
 * Shows and edits the device name held by the middleware's current setting, which is read at
 * construction and again on reinitCurrentSetting. The name reaches the view only once the
 * setting's data is complete.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.DeviceNameScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingDeviceName;

public class DeviceNameController extends BaseSettingsController {
    
    DeviceNameScreen mView;
    AAMSettingDeviceName mSetting;
    
    public DeviceNameController(DeviceNameScreen view) {
        this.mView = view;
       this.mSetting = (AAMSettingDeviceName)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return this.mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        this.mSetting = (AAMSettingDeviceName)mMiddleware.getSettings().getCurrentSetting();
    }
    
    @Override
    protected void updateScreen() {
        super.updateScreen();
        if(this.mSetting.isDataComplete()) {
            mView.setDeviceName(mSetting.getDeviceName());
        }
    }
    
    public void changeDeviceName(String name) {
        // The new name is passed to the setting without being compared with the stored one.
        this.mSetting.setDeviceName(name);
    }

}
