package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with the extension id that was asked for, an unsigned 16-bit count, then that many
 * handles. Not cached: the request carries the extension id, which the cache id does not hold.
 */
public class AATReplyHandlesSupportedForAdding extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mExtensionId;

    short[] mHandles;

    /*-----------------
     * METHODS
     *-----------------*/

    public short getExtensionId() { return mExtensionId; }

    public short[] getHandles() { return mHandles; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mExtensionId = dis.readShort();
        int count = dis.readShort() & 0xFFFF;
        mHandles = new short[count];
        for (int i = 0; i < count; i++) {
            mHandles[i] = dis.readShort();
        }
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.handlesSupportedForAdding(getHandle(), getExtensionId(), getHandles());
    }
}
