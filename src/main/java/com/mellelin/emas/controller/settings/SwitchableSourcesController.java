/*
 * Shows the switchable sources and relays on/off choices to the middleware; here the current
 * setting itself is the switchable-sources setting, not a child of a group. updateScreen rebuilds
 * the list once its data is complete. switchSource forwards each toggle by handle, and
 * commitChanges then asks the setting to do its pending source switches, so toggles are meant to
 * be followed by a commit.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.SwitchableSourcesScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingSwitchableSourceInfo;
import com.mellelin.emaslib.middleware.setting.AAMSettingSwitchableSources;

/**
 * ソースセレクターへコントロールを行うクラス
 * 
 */
public class SwitchableSourcesController extends BaseSettingsController {

    SwitchableSourcesScreen mView;
    AAMSettingSwitchableSources mSetting;

    public SwitchableSourcesController(SwitchableSourcesScreen view) {
        mView = view;
        mSetting = mMiddleware.getSettings().<AAMSettingSwitchableSources>getCurrentSetting();
    }

    protected void updateScreen() {
        super.updateScreen();
        if(mSetting.isDataComplete()) {
            // Cleared first so repeated refreshes do not duplicate rows.
            mView.clear();
            for(AAMSettingSwitchableSourceInfo info : mSetting.getSwitchableSources()) {
                mView.addSource(info.getCustomName(), info.getHandle(), info.isEnabledGUI());
            }
        }
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = mMiddleware.getSettings().<AAMSettingSwitchableSources>getCurrentSetting();
    }

    public void switchSource(short handle, boolean enabled) {
        mSetting.switchSource(handle, enabled);
    }

    public void commitChanges() {
        mSetting.doPendingSourceSwitches();
    }

}
