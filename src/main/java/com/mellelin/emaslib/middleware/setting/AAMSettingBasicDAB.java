/*
 * Reads and sets the DAB band as a single byte through the tunnel. refreshSettingData requests the
 * band, and settingDataArrived stores the reply. setBand sends a new value without changing the
 * stored one.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Basic DAB
 */
public class AAMSettingBasicDAB extends AAMSetting {
    int mBand;

    public AAMSettingBasicDAB(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_BASIC_DAB);
    }

    public int getBand() {
        return mBand;
    }

    public void setBand(int band) {
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_BAND, (short) band);
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();

        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_BAND);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            // The byte is read unsigned, so 0xFF gives 255.
            mBand = dataStream.readByte() & 0xFF;
        } catch (IOException e) {
            Log.e(AAMSettingBasicDAB.class.getSimpleName(), "settingDataArrived exception");
        }

        // This line is outside the try, so the flag becomes true even when the reply is empty and
        // mBand keeps its old value.
        mDataComplete = true;
    }

}
