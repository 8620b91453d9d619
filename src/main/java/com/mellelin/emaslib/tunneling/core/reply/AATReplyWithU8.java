/*
 * Decodes a reply carrying a single byte and reports it to the listener, widened to an unsigned
 * short, together with the handle and command id.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyWithU8 extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    byte mValue;

    /*-----------------
     * METHODS
     *-----------------*/

    public short getValue() { return (short) (mValue & 0xFF); }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The byte is stored signed; getValue masks it with 0xFF, so 0xFE reads back as 254 rather
        // than -2.
        mValue = dis.readByte();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithU8(getHandle(), getCommandId(), getValue());
    }
}
