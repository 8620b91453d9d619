package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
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
        super(handle, main, (short) 0x313);
    }

    /**
     * Start Short Time Alarm Clock timer
     * @param minutes Minutes
     */
    public void startShortTimeAlarm(int minutes) {
        Log.d("AAMSettingShortTimeAlarmClock", "startShortTimeAlarm " + minutes);
        // minutes is passed as the U16 parameter without a range check here. mTimerRunning is not
        // updated by this call; a refresh reads it back.
        mMain.getTunnelMain().sendCommandWithU16(getHandle(), 0x618, minutes);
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
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), 0x620);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        // Any command's payload is read as a single boolean. Empty data throws EOFException, which
        // is logged, and the previous state stays.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            mTimerRunning = dis.readBoolean();
            mDataComplete = true;
        } catch (IOException e) {
            Log.e("AAMSettingSleepTimer", "settingDataArrived exception");
        }
    }
}
