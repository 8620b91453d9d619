/*
 * Reads three bytes from the stream in order (major version, minor version, descriptor format) and
 * passes them to the listener without a handle. Each getter widens its byte to 0 to 255 through a
 * 0xFF mask, so a byte of 0x80 is reported as 128 rather than -128.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

public class AATReplyTunnelAndDescriptionVersion extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    byte mMajor;

    byte mMinor;

    byte mDescriptorFormat;

    /*-----------------
     * METHODS
     *-----------------*/

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        // The bytes must arrive in this order, and a stream that ends early makes readByte throw
        // EOFException.
        mMajor = dis.readByte();
        mMinor = dis.readByte();
        mDescriptorFormat = dis.readByte();
    }

    public short getMajor() {
        return (short) (mMajor & 0xFF);
    }

    public short getMinor() {
        return (short)(mMinor & 0xFF);
    }

    public short getDescriptorFormat() {
        return (short)(mDescriptorFormat & 0xFF);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.tunnelAndDescriptionVersionInfo(getMajor(), getMinor(), getDescriptorFormat());
    }
}
