/*
 * Reads one 16-bit strength value and reports it, with the reply's handle, to the main listener.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with the tuner signal strength as one unsigned 16-bit value.
 */
public class AATReplySignalStrength extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mStrength;

    /*-----------------
     * METHODS
     *-----------------*/

    public int getStrength() { return mStrength & 0xFFFF; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // Stored signed; getStrength masks it with 0xFFFF, so a raw -1 is reported as 65535.
        mStrength = dis.readShort();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        // The listener gets the widened int, which is never negative.
        listener.signalStrengthInfo(getHandle(), getStrength());
    }
}
