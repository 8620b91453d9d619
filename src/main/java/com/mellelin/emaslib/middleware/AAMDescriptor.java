/*
 * Pairs a capability ID with a handle, both shorts set at construction; no setters exist, so an
 * instance keeps these values unless package code writes the fields directly.
 */
package com.mellelin.emaslib.middleware;

//--------------------------------------------------------------------------------------------------
//                        Descriptor information
//--------------------------------------------------------------------------------------------------
public class AAMDescriptor {
    short mCapabilityId;
    short mHandle;

    public AAMDescriptor(short capabilityId, short handle) {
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
