/*
 * Decodes a reply carrying one big-endian 32-bit value and reports it to the listener as an
 * unsigned long, together with the handle and command id.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyWithU32 extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    int mValue;

    /*-----------------
     * METHODS
     *-----------------*/

    public long getValue() { return mValue & 0xFFFFFFFFL; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The value is stored signed; the 0xFFFFFFFFL mask in getValue turns a read of -2 into
        // 4294967294.
        mValue = dis.readInt();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithU32(getHandle(), getCommandId(), getValue());
    }
}
