/*
 * Decodes a reply carrying one big-endian 16-bit value and reports it to the listener as an
 * unsigned int, together with the handle and command id.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyWithU16 extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mValue;

    /*-----------------
     * METHODS
     *-----------------*/

    public int getValue() { return mValue & 0xFFFF; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The value is kept signed as read; getValue masks it with 0xFFFF, so the bytes 0xFF 0xFF
        // give 65535 rather than -1.
        mValue = dis.readShort();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithU16(getHandle(), getCommandId(), getValue());
    }
}
