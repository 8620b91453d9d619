/*
 * Represents a reply with no payload. parse reads nothing from the stream, and notifyListener
 * sends only the handle and command id inherited from the base class.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyWithoutParams extends AATCommandReply {

    /*-----------------
     * METHODS
     *-----------------*/

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithoutParams(getHandle(), getCommandId());}
}
