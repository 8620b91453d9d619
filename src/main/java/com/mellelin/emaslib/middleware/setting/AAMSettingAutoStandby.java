package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Handles auto standby related commands
 */
public class AAMSettingAutoStandby extends AAMSetting {

    /**
     * Values for setCurrentlyAutoStandby (unit: bool)
     */
    boolean mCurrentlyAutoStandby;

    public AAMSettingAutoStandby(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_AUTO_STANDBY_ON_IDLE);
    }

    /**
     * Returns true if auto standby is currently active.
     *
     * @return True if auto standby is currently active.
     * Element is updated when setting data arrives.
     */
    public boolean isCurrentlyAutoStandby() {
        return mCurrentlyAutoStandby;
    }

    /**
     * Sets the auto standby function to activated or non-activated
     *
     * @param enabled Set the auto standby function to activated or non-activated
     */
    public void setCurrentlyAutoStandby(boolean enabled) {
        // Sent as one byte, 0 or 1. The field updates only when the next reply arrives.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_AUTO_STANDBY, enabled ? (short) 1 : 0);
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();

        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_AUTO_STANDBY);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        // The command is ignored. An empty reply throws EOFException, leaving the previous value
        // and completeness as they were.
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            mCurrentlyAutoStandby = dataStream.readBoolean();
            mDataComplete = true;
        } catch (IOException e) {
            Log.e(AAMSettingAutoStandby.class.getSimpleName(), "settingDataArrived exception");
        }
    }
}
