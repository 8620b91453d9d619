/*
 * Holds what is known about one discovered UPnP device: its identifier, host address and
 * descriptive strings, plus the time it was last seen. The refresh timestamp lets a caller drop
 * devices that have not been seen again within a minute. Equality rests on the UUID alone, so list
 * lookups treat two snapshots of the same device as one.
 */
package com.mellelin.emaslib.discovery;

import org.jupnp.model.meta.RemoteDevice;

public class AADInfoSingleDevice {
    /**
     * Lifetime in milliseconds, counted from the last refresh.
     */
    private static final long MAX_DEVICE_AGE = 60000;

    String mUuid;
    String mIp;
    String mFriendlyName;
    String mModelName;
    String mManufacturer;
    long mLastRefreshTimestamp;

    public AADInfoSingleDevice(RemoteDevice device) {
        // Takes the UDN identifier string, the host of the descriptor URL, and the friendly, model
        // and manufacturer names from the jUPnP device.
        this(device.getIdentity().getUdn().getIdentifierString(),
                device.getIdentity().getDescriptorURL().getHost(),
                device.getDetails().getFriendlyName(),
                device.getDetails().getModelDetails().getModelName(),
                device.getDetails().getManufacturerDetails().getManufacturer());
    }

    public AADInfoSingleDevice(String uuid, String ip, String friendlyName, String modelName, String manufacturer) {
        mUuid = uuid;
        mIp = ip;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mManufacturer = manufacturer;
        // Construction counts as the first refresh.
        stampLastRefresh();
    }

    public String getUuid() {
        return mUuid;
    }
    public String getIp() {
        return mIp;
    }
    public String getFriendlyName() {
        return mFriendlyName;
    }
    public String getModelName() {
        return mModelName;
    }
    public String getManufacturer() {
        return mManufacturer;
    }

    public void stampLastRefresh() {
        mLastRefreshTimestamp = System.currentTimeMillis();
    }

    public boolean hasExpired() {
        long currentTime = System.currentTimeMillis();
        // Example: stamped at 1000 ms, the device expires once the current time passes 61000; at
        // exactly 61000 it is still live because the comparison is strict.
        return mLastRefreshTimestamp + MAX_DEVICE_AGE < currentTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AADInfoSingleDevice devInfo = (AADInfoSingleDevice)o;
        // Only the UUID is compared, so a device whose IP or name changed still equals its older
        // snapshot; a null mUuid here would throw NullPointerException.
        return mUuid.equals(devInfo.mUuid);
    }
}
