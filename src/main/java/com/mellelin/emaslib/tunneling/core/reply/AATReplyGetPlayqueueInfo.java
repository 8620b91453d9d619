/*
 * Builds an AATInfoPlayqueue from the stream and passes that object to the main listener.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with the playqueue information, read by AATInfoPlayqueue.
 */
public class AATReplyGetPlayqueueInfo extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    AATInfoPlayqueue mPlayqueueInfo;

    /*-----------------
     * METHODS
     *-----------------*/

    public AATInfoPlayqueue getPlayqueueInfo() { return mPlayqueueInfo; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mPlayqueueInfo = new AATInfoPlayqueue(dis);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        // Unlike the metadata reply, the reply's handle is not passed on. A call before parse
        // hands the listener null.
        listener.playqueueInfo(getPlayqueueInfo());
    }
}
