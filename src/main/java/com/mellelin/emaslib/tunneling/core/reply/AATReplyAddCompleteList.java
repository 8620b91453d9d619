package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to adding a complete list: the unsigned 32-bit count of added items, then three boolean
 * bytes for queue full, items not playable and technical error, read in that order.
 */
public class AATReplyAddCompleteList extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    int mAddedCount;

    boolean mFull;

    boolean mNotPlayable;

    boolean mTechnicalError;

    /*-----------------
     * METHODS
     *-----------------*/

    public long getAddedCount() { return mAddedCount & 0xFFFFFFFFL; }

    public boolean isFull() { return mFull; }

    public boolean isNotPlayable() { return mNotPlayable; }

    public boolean isTechnicalError() { return mTechnicalError; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mAddedCount = dis.readInt();
        mFull = dis.readBoolean();
        mNotPlayable = dis.readBoolean();
        mTechnicalError = dis.readBoolean();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.addCompleteListReply(getHandle(), getAddedCount(), isFull(), isNotPlayable(), isTechnicalError());
    }
}
