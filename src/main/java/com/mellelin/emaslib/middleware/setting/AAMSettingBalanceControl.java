/*
 * Reads and sets the left-right balance through the tunnel. refreshSettingData sends a get
 * request. settingDataArrived decodes the current signed balance and the largest allowed deviation
 * from centre, then marks the data complete. setBalance sends a new value only when it differs
 * from the last received balance.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Balance control
 */
public class AAMSettingBalanceControl extends AAMSetting {
    short mBalance;
    short mDeviationMax;

    public AAMSettingBalanceControl(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_BALANCE_CONTROL);
    }

    /**
     * Get current balance
     *
     * @return Current balance
     */
    public short getBalance() {
        return mBalance;
    }

    /**
     * Get maximum deviation from mid for left or right
     *
     * @return Maximum deviation from mid for left or right
     */
    public short getDeviationMax() {
        return mDeviationMax;
    }

    public void setBalance(short balance) {
        // The comparison is with the last received value, not the last sent one. Before any reply
        // mBalance is 0, so setting 0 sends nothing.
        if (balance != mBalance)
            mMain.getTunnelMain().sendCommandWithU16(getHandle(), AATEnum.CMD_SET_BALANCE, balance);
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_BALANCE);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            mBalance = dataStream.readShort();
            // The deviation byte is read unsigned, so 0xC8 gives 200 rather than -56.
            mDeviationMax = (short) (dataStream.readByte() & 0xFF);

            Log.d(AAMSettingBalanceControl.class.getSimpleName(), "Balance " + (int) mBalance);
            Log.d(AAMSettingBalanceControl.class.getSimpleName(), "DeviationMax " + (int) mDeviationMax);

            mDataComplete = true;
        } catch (IOException e) {
            Log.e(AAMSettingBalanceControl.class.getSimpleName(), "settingDataArrived exception");
        }
    }
}
