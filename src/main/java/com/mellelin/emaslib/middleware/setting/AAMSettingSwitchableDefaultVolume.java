/*
 * Adds an on/off switch to the default volume setting inherited from AAMSettingDefaultVolume. It
 * queries the switch state alongside the parent's own data, keeps the status reply for itself and
 * passes every other reply, with its raw bytes, to the parent's handler.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Switchable Default Volume
 */
public class AAMSettingSwitchableDefaultVolume extends AAMSettingDefaultVolume {
    boolean mEnabled;

    /**
     * AAMSettingSwitchableDefaultVolume
     * @param handle Handle
     * @param main AAMMain
     */
    public AAMSettingSwitchableDefaultVolume(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_SWITCHABLE_DEFAULT_VOLUME);
    }

    /**
     * Check this Volume Status is enabled.
     * @return enabled
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Switch Default Volume Status
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled) {
        // Sends 1 or 0; mEnabled is only updated by a later status reply.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_DEFAULT_VOLUME_STATUS, (short) (enabled ? 1 : 0));
    }

    @Override
    public void refreshSettingData() {
        // The status query is sent before the parent's refresh, so it goes out ahead of the
        // parent's queries.
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_DEFAULT_VOLUME_STATUS);
        super.refreshSettingData();
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        switch (command) {
            case AATEnum.CMD_GET_DEFAULT_VOLUME_STATUS:
                handleGetDefaultVolumeStatus(dis);
                break;
            default:
                // Other commands go to the parent with the original bytes, so the parent parses
                // them its own way.
                super.settingDataArrived(command, data);
                break;
        }
    }

    private void handleGetDefaultVolumeStatus(DataInputStream dis)  {
        try {
            // Sets only mEnabled; mDataComplete is not set here.
            mEnabled = dis.readBoolean();
        } catch (IOException e) {
            Log.e("AAMSettingSwitchableDefaultVolume", "handleGetDefaultVolumeStatus");
        }
    }
}
