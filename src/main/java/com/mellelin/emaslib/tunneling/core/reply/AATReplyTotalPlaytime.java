/*
 * Decodes a total-playtime reply made of one scope byte, one track byte and a 32-bit playtime, and
 * reports all three to the listener with the reply handle. The fields hold the raw signed values;
 * the getters widen them to unsigned.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyTotalPlaytime extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    byte mScope;

    byte mTrack;

    // Total playtime in seconds (unsigned 32-bit)
    int mTotalPlaytime;

    /*-----------------
     * METHODS
     *-----------------*/

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mScope = dis.readByte();
        mTrack = dis.readByte();
        mTotalPlaytime = dis.readInt();
    }

    public short getScope() {
        // Masking with 0xFF maps a stored -1 to 255, so scope always falls in 0 to 255.
        return (short) (mScope & 0xFF);
    }

    public short getTrack() {
        return (short)(mTrack & 0xFF);
    }

    public long getTotalPlaytime() {
        // The long mask keeps all 32 bits unsigned, so a stored -1 becomes 4294967295 seconds.
        return mTotalPlaytime & 0xFFFFFFFFL;
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.totalPlaytimeInfo(getHandle(), getScope(), getTrack(), getTotalPlaytime());
    }
}
