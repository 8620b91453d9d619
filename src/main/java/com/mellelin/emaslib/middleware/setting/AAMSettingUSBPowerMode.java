/*
 * Caches the device's USB power mode as an unsigned 8-bit number: refreshSettingData requests it,
 * settingDataArrived stores the reply and sets mDataComplete, and setPowerMode sends a new mode.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents the USB Power Mode setting.
 */
public class AAMSettingUSBPowerMode extends AAMSetting
{
	int mPowerMode;
	
	public AAMSettingUSBPowerMode(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_USB_POWER_MODE);
	}
	
	public int getPowerMode()
	{
		return mPowerMode;
	}
	
	public void setPowerMode(int powerMode)
	{
		// mPowerMode is left as it was, so getPowerMode reports the new mode only once a later
		// reply has been parsed.
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_USB_POWER_MODE,
				(short) powerMode);
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_USB_POWER_MODE); // get USB power mode
	}

	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        try
        {
        	// Masking with 0xFF maps the signed byte to 0..255, so a raw byte 0xC8 is stored as
        	// 200 rather than -56.
        	mPowerMode = aatStream.readByte() & 0xFF; // avoid runtime exception - treat as unsigned
			mDataComplete = true;
		}
        catch (IOException e) { Log.e("AAMSettingUSBPowerMode", "settingDataArrived exception"); }
	}
	
}
