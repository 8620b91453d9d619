/*
 * Holds one audio/video source entry, with its capability ID, handle, default name and custom
 * name, built either from values or read from a stream.
 */
package com.mellelin.emaslib.tunneling;

import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

// This is used with UI_AAT_MSG_SOURCE_LIST_INFO
public class AATInfoSingleSource {
    short mCapabilityId;
    short mHandle;
    String mDefaultName;
    String mCustomName;

    public AATInfoSingleSource(short handle, short capabilityId, String defaultName, String customName) {
        mHandle = handle;
        mCapabilityId = capabilityId;
        mDefaultName = defaultName;
        mCustomName = customName;
    }

    /**
     * Stream order is capability ID then handle, the reverse of the four-value constructor's
     * argument order.
     */
    public AATInfoSingleSource(DataInputStream stream) throws IOException {
        mCapabilityId = stream.readShort();
        mHandle = stream.readShort();
        mDefaultName = AATUtil.readString(stream);
        mCustomName = AATUtil.readString(stream);
    }

    public short getHandle() {
        return mHandle;
    }

    /**
     * Widening sign-extends the short, so a stored 0xFFFF comes back as -1.
     */
    public int getCapabilityId() {
        return mCapabilityId;
    }

    public String getDefaultName() {
        return mDefaultName;
    }

    public String getCustomName() {
        return mCustomName;
    }
}
