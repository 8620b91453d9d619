/*
 * Reads a Bluetooth device record from a stream: exactly six address bytes, then a friendly name
 * string; readFully throws if fewer than six bytes remain.
 */
package com.mellelin.emaslib.tunneling;

import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class AATInfoBTDevice {
    public static final int BD_ADDR_SIZE=6;

    private byte[] mBdAddr;
    private String mFriendlyName;

    public AATInfoBTDevice(DataInputStream stream) throws IOException {
        mBdAddr = new byte[BD_ADDR_SIZE];
        stream.readFully(mBdAddr);
        mFriendlyName = AATUtil.readString(stream);
    }

    public byte[] getBdAddr() {
        return mBdAddr;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
