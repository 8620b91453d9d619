/*
 * Manages pairing of remote controls and tracks which remotes are paired and whether one is
 * connected. The commands for pairing, deleting pairings and reinitialising the RF module are sent
 * without local state changes. refreshSettingData requests the paired list and the connection
 * state. settingDataArrived routes each reply by command, either rebuilding the list from its
 * count-prefixed records or storing the connected flag, and only the connected flag marks the data
 * complete. Error cause 82 empties the list locally instead of being forwarded as a notification.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles remote related commands
 */
public class AAMSettingMellelinRemote extends AAMSetting {
    /**
     * getPairedRemotes returns this list itself, so callers see it cleared and refilled in place
     * on each list reply.
     */
    List<AAMSettingPairedRemote> mPairedRemotes = new ArrayList<AAMSettingPairedRemote>();
    boolean mRemoteConnected;

    public AAMSettingMellelinRemote(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_MELLELIN_REMOTE);
    }

    /**
     * Start remote pairing process
     *
     * @param timeout Timeout for pairing
     */
    public void startPairing(int timeout) {
        mMain.getTunnelMain().sendCommandWithU16(getHandle(), AATEnum.CMD_START_PAIRING, timeout);
    }

    /**
     * Delete all paired remotes
     */
    public void deletePairedRemotes() {
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_DELETE_PAIRED_REMOTES);
    }

    /**
     * Re-initializes RF module.
     */
    public void reinitializeRFModule() {
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_REINITIALIZE_RF_MODULE);
    }

    /**
     * Get paired remotes. Element is updated when setting data arrives.
     *
     * @return List containing paired remotes
     */
    public List<AAMSettingPairedRemote> getPairedRemotes() {
        return mPairedRemotes;
    }

    /**
     * Returns true if remote is connected
     *
     * @return True if remote is connected, false otherwise.
     * Element is updated when setting data arrives.
     */
    public boolean isRemoteConnected() {
        return mRemoteConnected;
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();

        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_PAIRED_REMOTES);
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_REMOTE_CONNECTED);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        switch (command) {
            case AATEnum.CMD_GET_PAIRED_REMOTES:
                try {
                    handlePairedRemotesData(dataStream);
                } catch (IOException e) {
                    Log.e(AAMSettingMellelinRemote.class.getSimpleName(), "settingDataArrived exception");
                }
                break;
            case AATEnum.CMD_IS_REMOTE_CONNECTED:
                try {
                    mRemoteConnected = dataStream.readBoolean();
                    mDataComplete = true;
                } catch (IOException e) {
                    Log.e(AAMSettingMellelinRemote.class.getSimpleName(), "settingDataArrived exception");
                }
                break;
        }
    }

    private void handlePairedRemotesData(DataInputStream dataStream) throws IOException {
        // The list is cleared before reading, so a reply that fails part way leaves only the
        // records read before the failure.
        mPairedRemotes.clear();
        // The count is one unsigned byte, so there are at most 255 records. Each record is eight
        // bytes: two unsigned shorts followed by an unsigned int.
        int nr_remotes = (dataStream.readByte() & 0xFF);

        for (int i = 0; i < nr_remotes; i++) {
            int con_state = (int) (dataStream.readShort() & 0xFFFF);
            int bat_state = (int) (dataStream.readShort() & 0xFFFF);
            // Masking keeps the id unsigned, so 0xFFFFFFFF becomes 4294967295 instead of -1.
            long device_id = ((long) dataStream.readInt() & 0xFFFFFFFFL);

            mPairedRemotes.add(new AAMSettingPairedRemote(con_state, bat_state, device_id));
        }
    }

    @Override
    public void settingError(int command, short errorCause) {
        // Only cause 82 is handled here. Every other cause goes to the base class, which forwards
        // it to the notification handler.
        switch (errorCause) {
            // The command is not checked, so this cause clears the list whichever command it came
            // with.
            case 82:
                // No paired remotes available
                mPairedRemotes.clear();
                break;
            default:
                super.settingError(command, errorCause);
                break;
        }
    }
}
