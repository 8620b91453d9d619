package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents the WiFi configuration for the device being connected to.
 */
public class AAMSettingWiFiConfiguration
{
	short mSecurity;
	short mCipher;
	String mSSID;
	short mWEPKeyIndex;
	String mPassphrase;
	
	public AAMSettingWiFiConfiguration(short security, short cipher, String SSID, short WEPKeyIndex, String passphrase)
	{
		mSecurity = security;
		mCipher = cipher;
		mSSID = SSID;
		mWEPKeyIndex = WEPKeyIndex;
		mPassphrase = passphrase;
	}
	
	/**
	 * Create a new WiFi setting configuration.
	 * A DataInputStream with an according status data package must be passed in to perform the initialization.
	 * Only security, cipher and SSID are read from the stream.
	 */
	public AAMSettingWiFiConfiguration(DataInputStream inputStream) throws IOException
	{
		mSecurity = (short) (inputStream.readByte() & 0xFF);
		mCipher = (short) (inputStream.readByte() & 0xFF);
		mSSID = AATUtil.readString(inputStream);
	}
	
	public short getSecurity()
	{
		return mSecurity;
	}
	public short getCipher()
	{
		return mCipher;
	}
	public String getSSID()
	{
		return mSSID;
	}
	/**
	 * Set only by the value constructor. It stays 0 when the object is read from a stream.
	 */
	public short getWEPKeyIndex()
	{
		return mWEPKeyIndex;
	}
	public String getPassphrase()
	{
		return mPassphrase;
	}
}
