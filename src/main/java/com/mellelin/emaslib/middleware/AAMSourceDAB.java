/*
 * DAB source that can start a scan and exposes a scanning flag; startScan only sends the command,
 * and the flag changes only through setScanning.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;

public class AAMSourceDAB extends AAMSource {
    boolean mScanning;
    
    public AAMSourceDAB(short handle, int capabilityId, String defaultName, String customName, AAMMain aam) {
        super(handle, capabilityId, defaultName, customName, aam);
    }

    /* ******************************************************
     * Commands
     * ******************************************************/

    public void startScan() {
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_START_SCAN);
    }

    public boolean isScanning() {
        return mScanning;
    }
    protected void setScanning(boolean scanning) {
        mScanning = scanning;
    }
}
