/*
 * Binds SingleActiveSourceScreen to the current AAMSettingSingleActiveSource setting, shows its
 * synchronized flag once the data is complete, and writes the user's choice back.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.SingleActiveSourceScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingSingleActiveSource;

public class SingleActiveSourceController extends BaseSettingsController {

    SingleActiveSourceScreen mView;
    AAMSettingSingleActiveSource mSetting;

    public SingleActiveSourceController(SingleActiveSourceScreen view) {
        mView = view;

        // The cast requires the current setting to be a single-active-source setting.
        // reinitCurrentSetting repeats the same lookup.
        mSetting = (AAMSettingSingleActiveSource)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingSingleActiveSource)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();

        // While the data is incomplete, the view's switch is left as it was, not set to a default.
        if(mSetting.isDataComplete()){
            mView.setSingleActiveSource(mSetting.isSynchronized());
        }
    }

    public void updateSingleActiveSource(boolean isSynchronized) {
        // The new value goes to the setting only; the screen is not updated here.
        mSetting.setSynchronized(isSynchronized);
    }
}
