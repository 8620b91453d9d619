/*
 * Starts the device's sleep timer and mirrors its running state and remaining minutes.
 * refreshSettingData sends one query, and each reply is parsed as a boolean byte followed by an
 * unsigned 16-bit minute count, which also marks the data complete.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sleep Timer
 */
public class AAMSettingSleepTimer extends AAMSetting {
    boolean mTimerRunning;
    int mRemainingMinutes;

    /**
     * AAMSettingSleepTimer
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingSleepTimer(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_SLEEP_TIMER);
    }

    /**
     * Start Sleep Timer
     * @param minutes Minutes
     */
    public void startSleepTimer(int minutes) {
        // Does not touch the cached fields; they change only with the next running reply.
        mMain.getTunnelMain().sendCommandWithU16(getHandle(), AATEnum.CMD_START_SLEEP_TIMER_MINUTES, minutes);
    }

    /**
     * Check this is running
     * @return Running
     */
    public boolean isTimerRunning() {
        return mTimerRunning;
    }

    /**
     * Get remaining minutes
     * @return remaining minutes
     */
    public int getRemainingMinutes() {
        return mRemainingMinutes;
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_SLEEP_TIMER_RUNNING);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            mTimerRunning = dis.readBoolean();
            // Big-endian and masked to 0..65535, e.g. reply bytes 0x01 0x00 0x5A mean running with
            // 90 minutes left.
            mRemainingMinutes = dis.readShort() & 0xFFFF;
            mDataComplete = true;
        } catch (IOException e) {
            Log.e("AAMSettingSleepTimer", "settingDataArrived exception");
        }
    }
}
