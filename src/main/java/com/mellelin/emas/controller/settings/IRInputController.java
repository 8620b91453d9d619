/*
 * Links the IR input screen to the current middleware setting. The screen shows the input location
 * once the setting's data is complete, and a new location is sent only when it differs from the
 * present one.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.IRInputScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingIRInput;

public class IRInputController extends BaseSettingsController {
    IRInputScreen mView;
    AAMSettingIRInput mSetting;

    /** Initializes a controller.
     *
     * @param view is a view
     */
    public IRInputController(IRInputScreen view) {
        mView = view;
        mSetting = (AAMSettingIRInput)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();
        if (mSetting.isDataComplete()) {
            mView.setCurrentLocation(mSetting.getInputLocation());
        }
    }

    /** Selects IR input location.
     *
     * @param value is a input location
     */
    public void selectLocation(int value) {
        // An unchanged location is not written, so picking the choice already shown sends nothing
        // to the setting.
        if (value != mSetting.getInputLocation()) {
            mSetting.setInputLocation(value);
        }
    }


    // {@link BaseSettingsController} overrides

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        // Re-reads the current setting, so later reads and writes use the entry now selected.
        mSetting = (AAMSettingIRInput)mMiddleware.getSettings().getCurrentSetting();
    }
}
