package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATInfoBTDevice;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply with a boolean byte for the Bluetooth connection, then the connected device when more
 * bytes follow. Without them the device stays null.
 */
public class AATReplyIsConnected extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    boolean mConnected;

    AATInfoBTDevice mDevice;

    /*-----------------
     * METHODS
     *-----------------*/

    public boolean isConnected() { return mConnected; }

    public AATInfoBTDevice getDevice() { return mDevice; }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {
        mConnected = dis.readBoolean();
        if (dis.available() > 0) {
            mDevice = new AATInfoBTDevice(dis);
        }
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.isConnected(getHandle(), isConnected(), getDevice());
    }
}
