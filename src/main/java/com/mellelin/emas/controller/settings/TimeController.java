/*
 * Keeps the time settings screen in step with the host clock and time-zone options.
 * reinitCurrentSetting picks the basic time and NTP time children out of the current group, and
 * either may be null when unsupported. Each time updateScreen shows the host time, it arms a
 * one-shot timer that asks the basic time setting to refresh its data a second later. The change
 * methods build new values from the current ones and write them back through the settings.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.TimeScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingBasicTime;
import com.mellelin.emaslib.middleware.setting.AAMSettingBasicTimeInfo;
import com.mellelin.emaslib.middleware.setting.AAMSettingGroup;
import com.mellelin.emaslib.middleware.setting.AAMSettingNTPTime;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 時刻設定ビューへコントロールを行うクラス
 * 
 */
public class TimeController extends BaseSettingsController {

    private static final int REFRESH_PERIOD = 1000;

    TimeScreen mView;

    AAMSettingBasicTime mBasicTimeSetting;
    AAMSettingNTPTime mNtpTimeSetting;
    Timer mRefreshTimer;

    public TimeController(TimeScreen view) {
        mView = view;
        reinitCurrentSetting();
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        AAMSettingGroup root = mMiddleware.getSettings().<AAMSettingGroup>getCurrentSetting();
        mBasicTimeSetting = root.getChildByCapId((short) 515);
        mNtpTimeSetting = root.getChildByCapId((short) 516);
    }

    protected void updateScreen() {
        super.updateScreen();
        if (isBasicTimeSupported() && mBasicTimeSetting.isDataComplete()) {
            AAMSettingBasicTimeInfo info = mBasicTimeSetting.getHostTime();
            GregorianCalendar time = new GregorianCalendar(
                    info.getYear(),
                    info.getMonth() - 1, // GregorianCalendar is zero based
                    info.getDay(),
                    info.getHour(),
                    info.getMinute(),
                    info.getSecond());
            mView.setHostTime(time);
            // If the refresh leads to another updateScreen, a new timer is armed, so the shown
            // time advances about once a second while data keeps arriving.
            scheduleRefreshTime();
        }
        if (isNtpTimeSupported() && mNtpTimeSetting.isDataComplete()) {
            mView.setDaylightSaving(mNtpTimeSetting.isDaylightSaving());
            mView.setDeviationUTC(mNtpTimeSetting.getDeviationUTC());
        }
    }

    public void changeHostTime(int hourMinute, int seek) {
        AAMSettingBasicTimeInfo currentInfo = mBasicTimeSetting.getHostTime();
        // Keeps the current date and zeroes the seconds; hourMinute and seek fill the first two
        // fields, the ones changeHostDate fills from getHour and getMinute.
        AAMSettingBasicTimeInfo newInfo = new AAMSettingBasicTimeInfo(
                (byte) hourMinute,
                (byte) seek,
                (byte) 0,
                currentInfo.getYear(),
                currentInfo.getMonth(),
                currentInfo.getDay()
                );
        mBasicTimeSetting.setHostTime(newInfo);
    }

    public void changeHostDate(int year, int month, int day) {
        AAMSettingBasicTimeInfo currentInfo = mBasicTimeSetting.getHostTime();
        // month is zero-based like GregorianCalendar and is shifted up by one here, so 0 is stored
        // as 1; the seconds are reset to zero.
        AAMSettingBasicTimeInfo newInfo = new AAMSettingBasicTimeInfo(
                currentInfo.getHour(),
                currentInfo.getMinute(),
                (byte) 0,
                (short) year,
                (byte) (month + 1),
                (byte) day);
        mBasicTimeSetting.setHostTime(newInfo);
    }

    public void changeDaylightSaving(boolean enabled) {
        mNtpTimeSetting.setDaylightSaving(enabled);;
    }

    public void changeDeviationUTC(int deviationTime) {
        mNtpTimeSetting.setDeviationUTC(deviationTime);
    }

    private void scheduleRefreshTime() {
        // Cancelling any earlier timer leaves at most one refresh pending, however often
        // updateScreen runs.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        final Timer timer = new Timer();
        mRefreshTimer = timer;
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cleared on the timer thread so the next scheduleRefreshTime has no finished
                // timer to cancel; the local reference is used for cancelling because the field is
                // already null.
                mRefreshTimer = null;
                // Ends this timer's thread once the refresh has run.
                timer.cancel();
                mBasicTimeSetting.refreshSettingData();
            }
        }, REFRESH_PERIOD);
    }

    /**
     * 時刻表示機能をサポートしているか
     * 
     * @return true :サポート，false：非サポート
     */
    public boolean isBasicTimeSupported() {
        return (mBasicTimeSetting != null);
    }

    /**
     * 自動補正機能をサポートしているか
     * 
     * @return true :サポート，false：非サポート
     */
    public boolean isNtpTimeSupported() {
        return (mNtpTimeSetting != null);
    }
}
