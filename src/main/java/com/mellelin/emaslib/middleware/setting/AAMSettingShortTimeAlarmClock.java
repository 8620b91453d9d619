/*
 * Starts a short time alarm on the device and mirrors whether its timer is running.
 * startShortTimeAlarm sends the minutes as a 16-bit command value, refreshSettingData sends the
 * running query, and any reply is read as one boolean byte that fills mTimerRunning and marks the
 * data complete.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Short Time Alarm Clock
 */
public class AAMSettingShortTimeAlarmClock extends AAMSetting {
    boolean mTimerRunning;

    /**
     * AAMSettingShortTimeAlarmClock
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingShortTimeAlarmClock(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_SHORT_TIME_ALARM_CLOCK);
    }

    /**
     * Start Short Time Alarm Clock timer
     * @param minutes Minutes
     */
    public void startShortTimeAlarm(int minutes) {
        Log.d("AAMSettingShortTimeAlarmClock", "startShortTimeAlarm " + minutes);
        // Starting does not set mTimerRunning; it reflects only the last running reply.
        mMain.getTunnelMain().sendCommandWithU16(getHandle(), AATEnum.CMD_START_SHORT_TIME_ALARM_MINUTES, minutes);
    }

    /**
     * Check timer is running
     * @return flag
     */
    public boolean isTimerRunning() {
        return mTimerRunning;
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_SHORT_TIMER_RUNNING);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Every reply, whatever its command, is parsed as the running flag; a non-zero byte
            // reads as true.
            mTimerRunning = dis.readBoolean();
            mDataComplete = true;
        } catch (IOException e) {
            Log.e("AAMSettingSleepTimer", "settingDataArrived exception");
        }
    }
}
