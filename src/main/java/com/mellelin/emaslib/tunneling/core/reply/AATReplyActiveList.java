package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply describing the active list: unsigned 16-bit list id, unsigned 32-bit total row count,
 * unsigned 32-bit selection hint, unsigned 16-bit browse depth, then the title string.
 */
public class AATReplyActiveList extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mListId;

    int mTotalCount;

    int mSelectionHint;

    short mBrowseDepth;

    String mTitle;

    /*-----------------
     * METHODS
     *-----------------*/

    public int getListId() { return mListId & 0xFFFF; }

    public long getTotalCount() { return mTotalCount & 0xFFFFFFFFL; }

    public long getSelectionHint() { return mSelectionHint & 0xFFFFFFFFL; }

    public int getBrowseDepth() { return mBrowseDepth & 0xFFFF; }

    public String getTitle() { return mTitle; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mListId = dis.readShort();
        mTotalCount = dis.readInt();
        mSelectionHint = dis.readInt();
        mBrowseDepth = dis.readShort();
        mTitle = AATUtil.readString(dis);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.activeListInfo(getHandle(), getListId(), getTotalCount(), getSelectionHint(), getBrowseDepth(), getTitle());
    }
}
