/*
 * Decodes a reply carrying a signed 16-bit request id followed by four address bytes. It forwards
 * both to the listener together with the handle and command id from the base class.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyWithRequestIdAndIp extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mRequestId;

    byte[] mIp; // 4-byte IPv4 address

    /*-----------------
     * METHODS
     *-----------------*/

    public short getRequestId() { return mRequestId; }
    /**
     * Returns the stored array itself, so changes made by the caller show up in this reply.
     */
    public byte[] getIp() { return mIp; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mRequestId = dis.readShort();
        mIp = new byte[4];
        // readFully reads all four bytes or throws EOFException if the stream ends first.
        dis.readFully(mIp);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithRequestIdAndIp(getHandle(), getCommandId(), getRequestId(), getIp());
    }
}
