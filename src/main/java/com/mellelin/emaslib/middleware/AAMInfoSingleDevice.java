/*
 * Describes one discovered device by UUID, IP, names, manufacturer and MAC. It can be built from
 * discovery data, from another instance or from raw values. Equality and hashing rest only on the
 * UUID, so the same device seen with a new IP or name still matches in sets and maps. The setters
 * for name, MAC and the unexpected-IP flag are protected, which limits them to this package and
 * subclasses.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.discovery.AADInfoSingleDevice;

public class AAMInfoSingleDevice {
	
	// Fields
	String mUuid;
	String mIp;
	String mFriendlyName;
	String mModelName;
	String mManufacturer;
	String mMac;
	
	boolean mUnexpectedIp;
	
	// ------------------------------------------------------------
	// ---- Constructors
	// ------------------------------------------------------------
	
	public AAMInfoSingleDevice(AADInfoSingleDevice aadDevice) {
		// This path passes no MAC, so mMac stays null.
		this(aadDevice.getUuid(), aadDevice.getIp(), aadDevice.getFriendlyName(), aadDevice.getModelName(), aadDevice.getManufacturer());
	}

	public AAMInfoSingleDevice(AAMInfoSingleDevice source) {
		// Copies every field except mUnexpectedIp, which starts false in the copy.
		this(source.getUuid(), source.getIp(), source.getFriendlyName(), source.getModelName(), source.getManufacturer(), source.getMac());
	}
	
	public AAMInfoSingleDevice(String uuid, String ip, String friendlyName, String modelName, String manufacturer) {
		mUuid = uuid;
		mIp = ip;
		mFriendlyName = friendlyName;
		mModelName = modelName;
		mManufacturer = manufacturer;
	}

	public AAMInfoSingleDevice(String uuid, String ip, String friendlyName, String modelName, String manufacturer, String mac) {
		mUuid = uuid;
		mIp = ip;
		mFriendlyName = friendlyName;
		mModelName = modelName;
		mManufacturer = manufacturer;
		mMac = mac;
	}
	
	// ------------------------------------------------------------
	// ---- Getters
	// ------------------------------------------------------------
	
	public String getUuid() {
		return mUuid;
	}
	
	public String getIp() {
		return mIp;
	}
	
	public String getFriendlyName() {
		return mFriendlyName;
	}
	
	protected void setFriendlyName(String friendlyName) {
		mFriendlyName = friendlyName;
	}
	
	public String getModelName() {
		return mModelName;
	}
	
	public String getManufacturer() {
		return mManufacturer;
	}
	
	public String getMac() {
		return mMac;
	}
	
	protected void setMac(String mac) {
		mMac = mac;
	}
	
	protected void setUnexpectedIp(boolean aUnexpectedIp) {
		mUnexpectedIp = aUnexpectedIp;
	}
	
	public boolean isUnexpectedIp() {
		return mUnexpectedIp;
	}
	
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (other == null || getClass() != other.getClass())
            return false;

        AAMInfoSingleDevice that = (AAMInfoSingleDevice)other;    
        // mUuid must be non-null, because both equals and hashCode call methods on it.
        return mUuid.equals(that.mUuid);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }
}
