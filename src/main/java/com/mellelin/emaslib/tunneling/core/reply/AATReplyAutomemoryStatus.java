/*
 * Reads an automemory status reply into two fields and passes them, with the reply's handle, to
 * the main listener. parse must run first, or the listener gets false and 0.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with a boolean byte telling whether automemory is running, then an unsigned status byte.
 */
public class AATReplyAutomemoryStatus extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    boolean mRunning;

    byte mStatus;

    /*-----------------
     * METHODS
     *-----------------*/

    public boolean isRunning() { return mRunning; }

    /**
     * Masking with 0xFF turns a stored byte of -1 into 255, so the status is always in 0..255.
     */
    public short getStatus() { return (short) (mStatus & 0xFF); }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mRunning = dis.readBoolean();
        mStatus = dis.readByte();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.automemoryStatusInfo(getHandle(), isRunning(), getStatus());
    }
}
