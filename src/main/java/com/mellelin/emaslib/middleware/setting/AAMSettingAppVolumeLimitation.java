/*
 * Requests, receives and sets the volume limit the phone imposes on the audio system through the
 * tunnel. refreshSettingData clears the complete flag and sends a get request. The reply arrives
 * in settingDataArrived, which decodes an enabled flag and a volume, marks the data complete and
 * tells the settings object that volume data changed. setMaxAppVolume sends a new value but leaves
 * the local fields alone, so they change only when a reply arrives.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * With the AppVolumeLimitation mode a phone can set a volume limit for the audio system.
 */
public class AAMSettingAppVolumeLimitation extends AAMSetting {

    /**
     * Maximum app volume
     */
    short mMaxAppVolume;

    /**
     * Whether the app volume limitation is enabled
     */
    boolean mEnabled;

    public AAMSettingAppVolumeLimitation(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_APP_VOLUME_LIMITATION);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public short getMaxAppVolume() {
        return mMaxAppVolume;
    }

    /**
     * Set the current app volume limit.
     *
     * @param enabled      Whether the limitation is enabled
     * @param maxAppVolume Maximum app volume
     */
    public void setMaxAppVolume(boolean enabled, short maxAppVolume) {
        // The payload is three bytes: one boolean byte (1 or 0), then the volume as a big-endian
        // short. For example, enabled with a limit of 40 gives 01 00 28.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            dataStream.writeBoolean(enabled);
            dataStream.writeShort(maxAppVolume);

            mMain.getTunnelMain().sendSettingsCommand(getHandle(), AATEnum.CMD_SET_MAX_APP_VOLUME, byteStream.toByteArray());
        } catch (IOException e) {
            // On an IOException the command is not sent, and only a log entry is made.
            Log.e(AAMSettingAppVolumeLimitation.class.getSimpleName(), "setMaxAppVolume exception");
        }
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_MAX_APP_VOLUME);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            // The reply layout mirrors the set payload. The command is not checked, so every reply
            // is read this way. A reply shorter than three bytes throws, which leaves
            // mDataComplete false and skips the notification, though mEnabled may already have
            // been overwritten.
            mEnabled = dataStream.readBoolean();
            mMaxAppVolume = dataStream.readShort();
            mDataComplete = true;

            mMain.getSettings().notifyVolumeDataChanged();
        } catch (IOException e) {
            Log.e(AAMSettingAppVolumeLimitation.class.getSimpleName(), "settingDataArrived exception");
        }
    }
}
