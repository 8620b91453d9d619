/*
 * Tracks two party mode client flags from the device, visibility and active membership, and sends
 * visibility changes. refreshSettingData sends the visibility query and then the active-client
 * query; settingDataArrived routes each reply by command to a handler that reads a single boolean
 * byte. Only the active-client reply, answering the second query sent, sets mDataComplete.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Partymode Client
 */
public class AAMSettingPartymodeClient extends AAMSetting {
    boolean mVisible;
    boolean mIsActivePMClient;

    /**
     * AAMSettingPartymodeClient
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingPartymodeClient(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_PARTYMODE_CLIENT);
    }

    /**
     * Check this Client is visible
     * @return visible
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Change this Client visibility
     * @param visible visible
     */
    public void setVisible(boolean visible) {
        // Sends 1 or 0; mVisible changes only when a later visibility reply arrives.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_PM_CLIENT_VISIBLE, (short) (visible ? 1 : 0));
    }

    /**
     * Check this is Active member in Partymode
     * @return Active
     */
    public boolean isActivePMClient() {
        return mIsActivePMClient;
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        // Visibility
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_PM_CLIENT_VISIBLE);
        // IsActivePMClient
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_ACTIVE_PM_CLIENT);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Replies with any other command fill no field and leave state unchanged.
            switch (command) {
                case AATEnum.CMD_IS_PM_CLIENT_VISIBLE:
                    handleVisibleData(dis);
                    break;
                case AATEnum.CMD_IS_ACTIVE_PM_CLIENT:
                    handleIsActivePMClientData(dis);
                    break;
            }
        } catch (IOException e) {
            Log.e("AAMSettingPartymodeClient", "settingDataArrived exception");
        }
    }

    private void handleIsActivePMClientData(DataInputStream dis) throws IOException {
        // A non-zero byte reads as true.
        mIsActivePMClient = dis.readBoolean();
        mDataComplete = true;
    }

    private void handleVisibleData(DataInputStream dis) throws IOException {
        // Does not set mDataComplete; completion waits for the active-client reply.
        mVisible = dis.readBoolean();
    }
}
