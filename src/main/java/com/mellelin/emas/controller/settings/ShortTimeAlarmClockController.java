/*
 * Binds ShortTimeAlarmClockScreen to the current AAMSettingShortTimeAlarmClock setting and starts
 * the alarm from an hours-and-minutes choice.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.ShortTimeAlarmClockScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingShortTimeAlarmClock;

public class ShortTimeAlarmClockController extends BaseSettingsController {

    ShortTimeAlarmClockScreen mView;
    AAMSettingShortTimeAlarmClock mSetting;

    public ShortTimeAlarmClockController(ShortTimeAlarmClockScreen view) {
        mView = view;

        // The cast requires the current setting to be a short-time alarm clock when the controller
        // is created.
        mSetting = (AAMSettingShortTimeAlarmClock) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingShortTimeAlarmClock) mMiddleware.getSettings().getCurrentSetting();
    }

    public void startShortTimeAlarm(int hours, int minutes) {
        // The setting takes total minutes; for example, 1 hour 30 minutes becomes 1 * 60 + 30 =
        // 90.
        mSetting.startShortTimeAlarm(hours * 60 + minutes);
    }
}
