/*
 * Drives the control settings screen from two child settings, an IR input location and a trigger
 * input, fetched by cap id from the current setting group. A child that is missing stays null, its
 * is...Supported check returns false, and updateScreen leaves that part of the view alone. Data
 * reaches the view only once it is complete. selectLocation and setTriggerIn write the user's
 * choices back and need the matching support check to hold.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.ControlScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.middleware.setting.AAMSettingIRInput;
import com.mellelin.emaslib.middleware.setting.AAMSettingTriggerIn;

public class ControlController extends BaseSettingsController {
    
    AAMSettingIRInput mIRInputSetting;
    AAMSettingTriggerIn mTriggerInSetting;
    
    ControlScreen mView;

    public ControlController(ControlScreen view) {
        this.mView = view;
        // Calls reinitCurrentSetting so construction and later reinitialisation resolve the
        // children the same way.
        this.reinitCurrentSetting();
    }
    
    @Override
    protected void updateScreen() {
        super.updateScreen();
        
        if(this.isIRInputSupported()) {
            if(mIRInputSetting.isDataComplete()) {
                mView.setCurrentLocation(mIRInputSetting.getInputLocation());
            }
        }
        
        if(this.isTriggerInSupported()) {
            if(mTriggerInSetting.isDataComplete()) {
                mView.setTriggerIn(mTriggerInSetting.isEnabled());
            }
        }
    }
    
    public void selectLocation(int location) {
        // An unchanged location is not written back, so picking the location already shown causes
        // no setInputLocation call.
        if(location != mIRInputSetting.getInputLocation()) {
            mIRInputSetting.setInputLocation(location);
        }
    }
    
    public void setTriggerIn(boolean enabled) {
        mTriggerInSetting.setEnabled(enabled);
    }

    @Override
    BaseSettingsScreen getView() {
        return this.mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        AAMSettingGroup controlSetting = (AAMSettingGroup)mMiddleware.getSettings().getCurrentSetting();
        this.mIRInputSetting = (AAMSettingIRInput)controlSetting.getChildByCapId((short) 568);
        this.mTriggerInSetting = (AAMSettingTriggerIn)controlSetting.getChildByCapId((short) 569);
    }
    
    public boolean isIRInputSupported() {
        return this.mIRInputSetting != null;
    }
    
    
    public boolean isTriggerInSupported() {
        return this.mTriggerInSetting != null;
    }

}
