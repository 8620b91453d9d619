package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to a list search: the unsigned 32-bit row found, then the unsigned 32-bit last row
 * searched.
 */
public class AATReplySearchList extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    int mFoundRow;

    int mLastSearchedRow;

    /*-----------------
     * METHODS
     *-----------------*/

    public long getFoundRow() { return mFoundRow & 0xFFFFFFFFL; }

    public long getLastSearchedRow() { return mLastSearchedRow & 0xFFFFFFFFL; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mFoundRow = dis.readInt();
        mLastSearchedRow = dis.readInt();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.searchListInfo(getHandle(), getFoundRow(), getLastSearchedRow());
    }
}
