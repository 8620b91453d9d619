/*
 * Builds an AATInfoMetadata from the stream and passes it, with the reply's handle, to the main
 * listener.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATInfoMetadata;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with the metadata of the current track, read by AATInfoMetadata.
 */
public class AATReplyGetMetaInfo extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    AATInfoMetadata mMetadata;

    /*-----------------
     * METHODS
     *-----------------*/

    public AATInfoMetadata getMetadata() { return mMetadata; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // All reading of the payload happens in the AATInfoMetadata constructor. Until parse runs,
        // getMetadata returns null.
        mMetadata = new AATInfoMetadata(dis);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.metaInfoInfo(getHandle(), getMetadata());
    }
}
