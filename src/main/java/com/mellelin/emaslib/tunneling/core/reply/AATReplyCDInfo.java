package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with a scope byte, a track byte, a 32-bit playtime in seconds, then title and artist
 * strings, read in that order. Scope 1 is the whole disc, scope 2 the current track.
 */
public class AATReplyCDInfo extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    byte mScope;

    byte mTrack;

    // Playtime in seconds (unsigned 32-bit)
    int mPlaytime;

    String mTitle;

    String mArtist;

    /*-----------------
     * METHODS
     *-----------------*/

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mScope = dis.readByte();
        mTrack = dis.readByte();
        mPlaytime = dis.readInt();
        mTitle = AATUtil.readString(dis);
        mArtist = AATUtil.readString(dis);
    }

    public short getScope() {
        return (short) (mScope & 0xFF);
    }

    public short getTrack() {
        return (short) (mTrack & 0xFF);
    }

    public long getPlaytime() {
        return mPlaytime & 0xFFFFFFFFL;
    }

    public String getTitle() { return mTitle; }

    public String getArtist() { return mArtist; }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.CDInfoInfo(getHandle(), getScope(), getTrack(), getPlaytime(), getTitle(), getArtist());
    }
}
