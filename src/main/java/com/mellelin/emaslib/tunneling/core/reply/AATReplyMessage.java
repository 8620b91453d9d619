package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with a host message: unsigned 16-bit message id, headline string, unsigned 16-bit dismiss
 * option, then the message text, read in that order.
 */
public class AATReplyMessage extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mMessageId;

    String mHeadline;

    short mDismissOption;

    String mText;

    /*-----------------
     * METHODS
     *-----------------*/

    public int getMessageId() { return mMessageId & 0xFFFF; }

    public String getHeadline() { return mHeadline; }

    public int getDismissOption() { return mDismissOption & 0xFFFF; }

    public String getText() { return mText; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mMessageId = dis.readShort();
        mHeadline = AATUtil.readString(dis);
        mDismissOption = dis.readShort();
        mText = AATUtil.readString(dis);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.messageInfo(getMessageId(), getHeadline(), getDismissOption(), getText());
    }
}
