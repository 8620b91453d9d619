/*
 * Mirrors whether the device allows UPnP access: refreshSettingData queries it, settingDataArrived
 * caches the boolean reply and marks data complete, and setAccessAllowed sends the choice as a 1
 * or 0 byte.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class manages the UPnP access setting.
 */
public class AAMSettingUpnpAccess extends AAMSetting
{
	boolean mAccessAllowed;
	
	public AAMSettingUpnpAccess(short id, AAMMain main)
	{
		super(id, main, AATEnum.CAP_ID_UPNP_ACCESS);
	}
	
	/**
	 * Get whether UPnP access is allowed.
	 */
	public boolean isAccessAllowed()
	{
		return mAccessAllowed;
	}
	
	/**
	 * Set whether UPnP access is allowed.
	 */
	public void setAccessAllowed(boolean accessAllowed)
	{
		// The cached mAccessAllowed is not changed, so isAccessAllowed returns the old value until
		// the device's next reply is parsed.
		mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_UPNP_ACCESS_ALLOWED,
				(short) (accessAllowed ? 1 : 0));
	}
	
	@Override
	public void refreshSettingData()
	{
		super.refreshSettingData();
		mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_UPNP_ACCESS_ALLOWED); // get UPnP access
	}
	
	@Override
	public void settingDataArrived(int command, byte[] data)
	{
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
        DataInputStream aatStream = new DataInputStream(byteInputStream);
        try
        {
        	// Any nonzero first byte reads as true; an empty payload throws EOFException, which is
        	// logged and leaves mDataComplete unchanged.
        	mAccessAllowed = aatStream.readBoolean();
			mDataComplete = true;
		}
        catch (IOException e) { Log.e("AAMSettingUpnpAccess", "settingDataArrived exception"); }
	}

}
