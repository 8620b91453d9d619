/*
 * Reads a count-prefixed array of 16-bit handles and passes it, with the reply's handle, to the
 * main listener.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with an unsigned 16-bit count, then that many handles of sources that can filter.
 */
public class AATReplyHandlesSupportedForFiltering extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short[] mHandles;

    /*-----------------
     * METHODS
     *-----------------*/

    public short[] getHandles() { return mHandles; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // Masking reads the count as 0..65535, so a wire value of 0xFFFF gives 65535 entries
        // rather than a negative array size.
        int count = dis.readShort() & 0xFFFF;
        // A count of 0 gives an empty array, not null.
        mHandles = new short[count];
        for (int i = 0; i < count; i++) {
            mHandles[i] = dis.readShort();
        }
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.handlesSupportedForFiltering(getHandle(), getHandles());
    }
}
