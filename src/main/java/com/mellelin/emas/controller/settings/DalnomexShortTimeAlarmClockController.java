/*
 * Binds DalnomexShortTimeAlarmClockScreen to the current middleware setting, cast to
 * AAMSettingShortTimeAlarmClock, and forwards a minute count to start the alarm.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.DalnomexShortTimeAlarmClockScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingShortTimeAlarmClock;

public class DalnomexShortTimeAlarmClockController extends BaseSettingsController {

    DalnomexShortTimeAlarmClockScreen mView;
    AAMSettingShortTimeAlarmClock mSetting;

    public DalnomexShortTimeAlarmClockController(DalnomexShortTimeAlarmClockScreen view) {
        mView = view;

        // The cast requires the current setting to be a short-time alarm clock when the controller
        // is built. reinitCurrentSetting repeats the same lookup.
        mSetting = (AAMSettingShortTimeAlarmClock)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingShortTimeAlarmClock)mMiddleware.getSettings().getCurrentSetting();
    }

    public void startShortTimeAlarm(int minutes) {
        // The minutes are passed on unchanged, with no hour conversion.
        mSetting.startShortTimeAlarm(minutes);
    }
}
