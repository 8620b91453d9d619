/*
 * Keeps an update source's version, release date and suffix as typed entries in an Android Bundle,
 * so the record travels as one intent extra and can be rebuilt from a received Bundle; equality
 * and hashing compare version and date but ignore the suffix.
 */
package com.mellelin.emaslib.middleware.setting;

import android.os.Bundle;

/**
 * Update source information.
 */
public class AAMSettingUpdateInfo
{
	/**
	 * Getters look values up by these names; if a key is missing, the Bundle returns its default,
	 * 0 for numbers or null for the suffix.
	 */
	private static final String KEY_VERSION_MAJOR = "versionMajor";
	private static final String KEY_VERSION_MINOR = "versionMinor";
	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	private static final String KEY_SUFFIX = "suffix";
	
	Bundle mBundle;
	
	public AAMSettingUpdateInfo()
	{
		mBundle = new Bundle();
	}
	
	/**
	 * The given Bundle is kept by reference, so later setters also change the caller's Bundle.
	 */
	public AAMSettingUpdateInfo(Bundle bundle)
	{
		mBundle = bundle;
	}
	
	public Bundle getBundle()
	{
		return mBundle;
	}
	
	public int getVersionMajor()
	{
		return mBundle.getInt(KEY_VERSION_MAJOR);
	}
	
	public int getVersionMinor()
	{
		return mBundle.getInt(KEY_VERSION_MINOR);
	}
	
	public short getYear()
	{
		return mBundle.getShort(KEY_YEAR);
	}
	
	public byte getMonth()
	{
		return mBundle.getByte(KEY_MONTH);
	}
	
	public byte getDay()
	{
		return mBundle.getByte(KEY_DAY);
	}
	
	public String getSuffix()
	{
		return mBundle.getString(KEY_SUFFIX);
	}
	
	public void setVersionMajor(int versionMajor)
	{
		mBundle.putInt(KEY_VERSION_MAJOR, versionMajor);
	}
	
	public void setVersionMinor(int versionMinor)
	{
		mBundle.putInt(KEY_VERSION_MINOR, versionMinor);
	}
	
	public void setYear(short year)
	{
		mBundle.putShort(KEY_YEAR, year);
	}
	
	public void setMonth(byte month)
	{
		mBundle.putByte(KEY_MONTH, month);
	}

	public void setDay(byte day)
	{
		mBundle.putByte(KEY_DAY, day);
	}
	public void setSuffix(String suffix)
	{
		mBundle.putString(KEY_SUFFIX, suffix);
	}
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		AAMSettingUpdateInfo that = (AAMSettingUpdateInfo) o;
		if(!(
		   (that.getVersionMajor() == this.getVersionMajor()) &&
		   (that.getVersionMinor() == this.getVersionMinor()) &&
		   (that.getYear()         == this.getYear()) &&
		   (that.getMonth()        == this.getMonth()) &&
		   (that.getDay()          == this.getDay())
		   ))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same five fields as equals, keeping equal objects' hashes equal; e.g. major 1,
		// minor 2 and the rest 0 give 33, 1023, 31713, then 983103.
		int result = getVersionMajor();
		result = 31 * result + getVersionMinor();
		result = 31 * result + getYear();
		result = 31 * result + getMonth();
		result = 31 * result + getDay();
		return result;
	}
	
	
}
