package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.core.AATUtil;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The Class AAMSettingDeviceName represents the Device Name Setting.
 * It is a standardized setting and has the capability 517 (0x0205).
 */
public class AAMSettingDeviceName extends AAMSetting {
    /**
     * Null until the first successful reply.
     */
    String mDeviceName;

    public AAMSettingDeviceName(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_DEVICE_NAME);
    }

    /** Returns the device name.*/
    public String getDeviceName(){
        return mDeviceName;
    }

    /**
     * Sends a new device name to the device.
     */
    public void setDeviceName(String deviceName){
        // The local name is not updated here; it changes only when a later reply is read.
        mMain.getTunnelMain().sendCommandWithString(getHandle(), AATEnum.CMD_SET_DEVICE_NAME, deviceName);
    }

    /**
     * Unlike device information, every call sends a new request, even after completion.
     */
    @Override
    public void refreshSettingData() {
        //initiate new setting request
        super.refreshSettingData();

        //send request
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_DEVICE_NAME);
    }

    /**
     * The command ID is not checked, so any reply is read as the name string.
     */
    @Override
    public void settingDataArrived(int command, byte data[]) {
        ByteArrayInputStream byteInStream = new ByteArrayInputStream(data);

        try {
            mDeviceName = AATUtil.readString(byteInStream);
            // Set only after a successful read; a failed read keeps the previous name and
            // completeness.
            mDataComplete = true;
        }
        catch(IOException exception){
            Log.e("AAMSettingDeviceName", "settingDataArrived exception");
        }
    }

}
