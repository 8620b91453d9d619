/*
 * Holds the online streaming quality mode reported by the device and sends mode changes through
 * the tunnel. refreshSettingData asks for the mode, and the reply's single unsigned byte becomes
 * mMode and marks the data complete; setMode does not update mMode itself.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Online Streaming quality
 */
public class AAMSettingOnlineStreamingQuality extends AAMSetting {
    int mMode;
    /**
     * AAMSettingOnlineStreamingQuality
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingOnlineStreamingQuality(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_ONLINE_STREAMING_QUALITY);
    }

    /**
     * Get the mode of Quality
     * @return Quality mode
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Set the mode of Quality
     * @param mode Quality mode
     */
    public void setMode(int mode) {
        // Cast to short for sendCommandWithU8; getMode keeps the old value until the next reply.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_ONLINE_STREAMING_QUALITY, (short) mode);
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        // Mode
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_ONLINE_STREAMING_QUALITY);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Every reply is read as the mode whatever its command; masking turns byte 0xC8 into
            // 200 rather than -56.
            mMode = dis.readByte() & 0xFF;
            mDataComplete = true;
        } catch (IOException e) {
            Log.e("AAMSettingOnlineStreamingQuality", "settingDataArrived exception");
        }
    }
}
