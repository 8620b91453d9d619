package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with the 16-bit handle of the resume source, then a boolean byte telling whether play
 * resumes. The request goes out with handle -1, so the source handle is read from the payload.
 */
public class AATReplyResumeSource extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mSourceHandle;

    boolean mPlayResume;

    /*-----------------
     * METHODS
     *-----------------*/

    public short getSourceHandle() { return mSourceHandle; }

    public boolean isPlayResume() { return mPlayResume; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mSourceHandle = dis.readShort();
        mPlayResume = dis.readBoolean();
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.resumeSourceInfo(getSourceHandle(), isPlayResume());
    }
}
