package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATInfoBTDevice;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with a Bluetooth pairing request: unsigned 16-bit request type, the device, then the
 * passkey string. The passkey is null when the frame ends before it.
 */
public class AATReplyPairingRequest extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    short mRequestType;

    AATInfoBTDevice mDevice;

    String mPasskey;

    /*-----------------
     * METHODS
     *-----------------*/

    public int getRequestType() { return mRequestType & 0xFFFF; }

    public AATInfoBTDevice getDevice() { return mDevice; }

    public String getPasskey() { return mPasskey; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mRequestType = dis.readShort();
        mDevice = new AATInfoBTDevice(dis);
        mPasskey = AATUtil.readString(dis);
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.pairingRequest(getHandle(), getRequestType(), getDevice(), getPasskey());
    }
}
