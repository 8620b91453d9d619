/*
 * Decodes a reply whose only payload is one string, read through AATUtil.readString, and passes it
 * with the handle and command id to the listener.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyWithString extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    String mValue;

    /*-----------------
     * METHODS
     *-----------------*/

    public String getValue() { return mValue; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The string's layout on the stream is whatever AATUtil.readString expects; this class
        // adds no framing of its own.
        mValue = AATUtil.readString(dis);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithString(getHandle(), getCommandId(), getValue());
    }
}
