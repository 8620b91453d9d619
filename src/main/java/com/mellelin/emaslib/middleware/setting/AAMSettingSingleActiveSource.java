/*
 * Mirrors the device's single active source synchronization flag and sends changes to it.
 * refreshSettingData sends one query; each reply is read as one boolean byte into mSynchronized
 * and marks the data complete.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Single Active Source
 */
public class AAMSettingSingleActiveSource extends AAMSetting {
    boolean mSynchronized;

    /**
     * AAMSettingSingleActiveSource
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingSingleActiveSource(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_SINGLE_ACTIVE_SOURCE);
    }

    /**
     * Check this is synchronized
     * @return Synchronized
     */
    public boolean isSynchronized() {
        return mSynchronized;
    }

    /**
     * Change this synchronized
     * @param enabled Enabled
     */
    public void setSynchronized(boolean enabled) {
        // Sends 1 or 0 as an unsigned byte; isSynchronized keeps the old value until the next
        // reply arrives.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_SINGLE_ACTIVE_SOURCE, (short) (enabled ? 1 : 0));
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_SINGLE_ACTIVE_SOURCE);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The command is not checked, so any reply is taken as this flag; a non-zero byte
            // gives true.
            mSynchronized = dis.readBoolean();
            mDataComplete = true;
        } catch (IOException e) {
            Log.e("AAMSettingSingleActiveSource", "settingDataArrived exception");
        }
    }
}
