/*
 * Mirrors whether the party mode master role is enabled on the device. refreshSettingData sends
 * one query, and any reply is read as one boolean byte into mEnabled that also marks the data
 * complete; setEnabled only sends 1 or 0 and leaves mEnabled for the next reply to update.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Partymode Master client
 */
public class AAMSettingPartymodeMasterClient extends AAMSetting {
    boolean mEnabled;

    /**
     * AAMSettingPartymodeMasterClient
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingPartymodeMasterClient(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_PARTYMODE_MASTER_CLIENT);
    }

    /**
     * Check this is enabled
     * @return enabled
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Change this enabled
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled) {
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_PM_MASTER_ENABLED, (short) (enabled ? 1 : 0));
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        // get IsEnabled
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_PM_MASTER_ENABLED);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The command value is not checked, so every reply is parsed as this flag; a non-zero
            // byte gives true.
            mEnabled = dis.readBoolean();
            mDataComplete = true;
        } catch (IOException e) {
            Log.e("AAMSettingPartymodeMasterClient", "settingDataArrived exception");
        }
    }
}
