package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with the host MAC address as a string, then the unsigned 16-bit descriptor id. Not
 * cached: the cache itself is keyed by this reply.
 */
public class AATReplyHostDescriptionIndicator extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    String mMac;

    short mDescriptorId;

    /*-----------------
     * METHODS
     *-----------------*/

    public String getMac() { return mMac; }

    public int getDescriptorId() { return mDescriptorId & 0xFFFF; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mMac = AATUtil.readString(dis);
        mDescriptorId = dis.readShort();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.hostDescriptionIndicatorInfo(getMac(), getDescriptorId());
    }
}
