/*
 * Bluetooth source that adds connection state, the connected device's info and pairing messages to
 * the base source. refreshSourceData asks for the connection state after the base refresh. The
 * state and device setters only store values; listeners learn of changes through the separate
 * notify methods, which send named events through the shared notification object. Pairing answers
 * go back through the tunnel with this source's handle.
 */
package com.mellelin.emaslib.middleware;

import android.content.Intent;
import com.mellelin.emaslib.tunneling.AATEnum;

public class AAMSourceBluetooth extends AAMSource {
    private boolean mIsConnected;
    private AAMInfoBTDevice mConnectedDeviceInfo;
    
    public AAMSourceBluetooth(short handle, int capabilityId, String defaultName, String customName, AAMMain aam) {
        super(handle, capabilityId, defaultName, customName, aam);
    }
    
    /* ******************************************************
     * Getter
     * ******************************************************/

    public boolean isConnected() {
       return mIsConnected; 
    }

    public AAMInfoBTDevice getConnectedDeviceInfo() {
        return mConnectedDeviceInfo;
    }
    
    /* ******************************************************
     * Setter
     * ******************************************************/

    protected void setIsConnected(boolean isConnect) {
        // Stores only; no notification is sent here, notifyConnectionStateChanged is a separate
        // call.
        mIsConnected = isConnect;
    }
    
    protected void setConnectedDeviceInfo(AAMInfoBTDevice connectedDeviceInfo) {
        mConnectedDeviceInfo = connectedDeviceInfo;
    }
    
    /* ******************************************************
     * Commands
     * ******************************************************/

    public void disconnectDevice() {
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_DISCONNECT_DEVICE);
    }

    public void pairingResponse(byte type, boolean reply, String pinCode) {

        // Forwards the answer to a pairing request, with its type and PIN code, to the tunnel
        // under this source's handle.
        mMain.getTunnelMain().sendPairingResponse(getHandle(), type, reply, pinCode);
    }

    /* ******************************************************
     * Notifications
     * ******************************************************/

    protected void notifyConnectionStateChanged() {
        mMain.getNotification().send("BTConnectionStateChanged");
    }

    protected void notifyPairingRequest(int type, AAMInfoBTDevice deviceInfo, String pinCode) {
        // Packs handle, type, device info and PIN as extras of a "BTPairingRequest" event; the
        // deviceInfo extra needs AAMInfoBTDevice to be a type Intent can carry.
        Intent intent = new Intent();
        intent.putExtra("handle", getHandle());
        intent.putExtra("type", type);
        intent.putExtra("deviceInfo", deviceInfo);
        intent.putExtra("pin", pinCode);
        mMain.getNotification().send("BTPairingRequest", intent);
    }

    @Override
    public void refreshSourceData() {
        // As in the aux variant, the connection-state request goes out even if the base refresh
        // returned early.
        super.refreshSourceData();
        // request the connection state
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_CONNECTED);
    }

    public void notifyPairingResponseReply() {
        mMain.getNotification().send("BTPairingResponseReply");
    }
}
