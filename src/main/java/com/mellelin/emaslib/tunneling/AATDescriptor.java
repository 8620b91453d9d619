/*
 * Holds a capability ID and handle pair, set once by the constructor and read through the two
 * getters.
 */
package com.mellelin.emaslib.tunneling;

public class AATDescriptor {
    short mCapabilityId;
    short mHandle;

    public AATDescriptor(short capabilityId, short handle) {
        mCapabilityId = capabilityId;
        mHandle = handle;
    }

    public short getCapabilityId() {
        return mCapabilityId;
    }

    public short getHandle() {
        return mHandle;
    }
}
