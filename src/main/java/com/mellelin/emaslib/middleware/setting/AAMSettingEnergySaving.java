package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The Class AAMSettingEnergySaving represents the Energy Saving Setting.
 * It is a standardized setting and has the capability 519 (0x0207).
 */
public class AAMSettingEnergySaving extends AAMSetting {
    /**
     * False until the first reply arrives.
     */
    boolean mEnergySaving;

    public AAMSettingEnergySaving(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_ENERGY_SAVING);
    }

    /** Determines if energy saving is active.*/
    public boolean isEnergySaving(){
        return mEnergySaving;
    }

    /**
     * Sets energy saving active or inactive.
     * @param activate determines if energy saving mode shall be activated or deactivated
     */
    public void setEnergySaving(boolean activate){
        // Sent as 1 or 0; the local flag changes only when a later reply is read.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_ENERGY_SAVING, (short)(activate?1:0));
    }

    @Override
    public void refreshSettingData() {
        //initiate new setting request
        super.refreshSettingData();

        //send request
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_ENERGY_SAVING);
    }

    @Override
    public void settingDataArrived(int command, byte data[]) {
        ByteArrayInputStream byteInStream = new ByteArrayInputStream(data);
        DataInputStream dataInStream = new DataInputStream(byteInStream);

        try {
            // Any non-zero byte reads as true. An empty reply throws and keeps the previous value.
            mEnergySaving = dataInStream.readBoolean();
            mDataComplete = true;
        }
        catch(IOException exception){
            Log.e("AAMSettingEnergySaving", "settingDataArrived exception");
        }
    }

}
