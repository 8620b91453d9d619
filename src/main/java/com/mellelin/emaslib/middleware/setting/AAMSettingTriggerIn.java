/*
 * Mirrors the device's trigger-in on/off flag: refreshSettingData asks the device for it,
 * settingDataArrived caches the boolean reply and marks the data complete, and setEnabled only
 * sends the new value.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents the Trigger In setting.
 */
public class AAMSettingTriggerIn extends AAMSetting
{
	boolean mEnabled;
	
	public AAMSettingTriggerIn(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_TRIGGER_IN);
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		// The cached mEnabled is not changed here; it follows the new value only after a later
		// reply reaches settingDataArrived.
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_TRIGGER_IN,
				(short) (enabled ? 1 : 0));
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_TRIGGER_IN); // get trigger in configuration
	}

	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        try
        {
        	// The command code is not checked, so any arriving payload is read as one boolean; an
        	// empty payload throws and mDataComplete stays unchanged.
        	mEnabled = aatStream.readBoolean();
			mDataComplete = true;
		}
        catch (IOException e) { Log.e("AAMSettingTriggerIn","settingDataArrived exception"); }
	}

}
