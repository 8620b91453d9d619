/*
 * Binds the selected UPnP access setting to its screen: refreshes show the allowed flag once the
 * data is complete, and user changes are written straight to the setting.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.UpnpAccessScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingUpnpAccess;

public class UpnpAccessController extends BaseSettingsController {

    UpnpAccessScreen mView;

    AAMSettingUpnpAccess mSetting;

    public UpnpAccessController(UpnpAccessScreen screen)
    {
        super();

        mView = screen;

        mSetting = (AAMSettingUpnpAccess) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingUpnpAccess) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();

        // While data is incomplete the view keeps whatever it showed before.
        if (mSetting.isDataComplete()) {
            mView.setUpnpAccess(mSetting.isAccessAllowed());
        }
    }

    public void setUpnpAccess(boolean allowed)
    {
        mSetting.setAccessAllowed(allowed);
    }
}
