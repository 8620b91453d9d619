package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to a settings command. The payload is kept as raw bytes, which the matching setting
 * parses itself. An empty payload gives null.
 */
public class AATReplySettings extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    byte[] mData;

    /*-----------------
     * METHODS
     *-----------------*/

    public byte[] getData() { return mData; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The stream holds exactly the rest of one frame, so available() is the payload size.
        int size = dis.available();
        if (size > 0) {
            mData = new byte[size];
            dis.readFully(mData);
        }
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.settingsReply(getHandle(), getCommandId(), getData());
    }
}
