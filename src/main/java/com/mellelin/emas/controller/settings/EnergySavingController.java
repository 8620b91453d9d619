/*
 * Connects the energy saving screen to the middleware's current setting. Once the setting's data
 * is complete, the screen shows the on/off value; user changes are written straight to the
 * setting, and a warning text names the connected device.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.EnergySavingScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingEnergySaving;

public class EnergySavingController extends BaseSettingsController {
    EnergySavingScreen mView;
    AAMSettingEnergySaving mSetting;

    public EnergySavingController(EnergySavingScreen view) {
        mView = view;
        // Reads whatever selectSetting marked as current; the cast expects that entry to be the
        // energy saving setting.
        mSetting = (AAMSettingEnergySaving)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingEnergySaving)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();
        // Until the data is complete, the switch on screen is left as it is.
        if (mSetting.isDataComplete()) {
            mView.setEnergySaving(mSetting.isEnergySaving());
        }
    }

    public void setEnergySaving(boolean isEnergySaving) {
        mSetting.setEnergySaving(isEnergySaving);
    }

    public String getWarningMessage() {
        String deviceName = mMiddleware.getDeviceConnection().getConnectedDevice().getFriendlyName();
        // In case of device name is unknown we will use generic one
        if (deviceName == null || deviceName.length() == 0) {
            deviceName = mView.getResources().getString(R.string.setting_energy_saving_warning_msg_device);
        }
        return mView.getResources().getString(R.string.setting_energy_saving_warning_msg, deviceName);
    }
}
