package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds information about an USB port.
 */
public class AAMSettingUSBPortInfo
{
	private byte mPortId;
	private boolean mSelected;
	private String mFriendlyName;
	
	public AAMSettingUSBPortInfo(byte portId, boolean selected, String friendlyName)
	{
		mPortId = portId;
		mSelected = selected;
		mFriendlyName = friendlyName;
	}
	
	/**
	 * Create a new USB port info object.
	 * A DataInputStream with an according status data package must be passed in to perform the initialization.
	 */
	public AAMSettingUSBPortInfo(DataInputStream inputStream) throws IOException
	{
		mPortId = inputStream.readByte();
		mSelected = inputStream.readBoolean();
		mFriendlyName = AATUtil.readString(inputStream);
	}
	
	public byte getPortId()
	{
		return mPortId;
	}
	public boolean isSelected()
	{
		return mSelected;
	}
	public String getFriendlyName()
	{
		return mFriendlyName;
	}
	
}
