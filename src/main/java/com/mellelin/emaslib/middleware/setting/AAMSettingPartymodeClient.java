package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Partymode Client
 */
public class AAMSettingPartymodeClient extends AAMSetting {
    /**
     * mVisible comes from the 0x433 answer and mIsActivePMClient from the 0x435 answer.
     */
    boolean mVisible;
    boolean mIsActivePMClient;

    /**
     * AAMSettingPartymodeClient
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingPartymodeClient(short handle, AAMMain main) {
        super(handle, main, (short) 0x208);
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
        // mVisible changes only when a 0x433 answer arrives, not when this is sent.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), 0x434, (short) (visible ? 1 : 0));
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
        // Data counts as complete only after the 0x435 answer, since the visibility handler does
        // not set mDataComplete.
        super.refreshSettingData();
        // Visibility
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), 0x433);
        // IsActivePMClient
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), 0x435);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Other commands fall through silently. An empty payload for a known command throws
            // EOFException, which is only logged.
            switch (command) {
                case 0x433:
                    handleVisibleData(dis);
                    break;
                case 0x435:
                    handleIsActivePMClientData(dis);
                    break;
            }
        } catch (IOException e) {
            Log.e("AAMSettingPartymodeClient", "settingDataArrived exception");
        }
    }

    private void handleIsActivePMClientData(DataInputStream dis) throws IOException {
        mIsActivePMClient = dis.readBoolean();
        mDataComplete = true;
    }

    private void handleVisibleData(DataInputStream dis) throws IOException {
        mVisible = dis.readBoolean();
    }
}
