/*
 * Auxiliary-input source that adds an aux type, which it requests on every refresh; setAuxType
 * stores the value and notifies listeners.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;

public class AAMSourceAuxInput extends AAMSource {
    int mAuxType;
    
    public AAMSourceAuxInput(short handle, int capabilityId, String defaultName, String customName, AAMMain aam) {
        super(handle, capabilityId, defaultName, customName, aam);
    }
    
    /* ******************************************************
     * Getter
     * ******************************************************/

    public int getAuxType() {
        return mAuxType;
    }

    /* ******************************************************
     * Setter
     * ******************************************************/

    protected void setAuxType(int auxType) {
        // Play listeners are told first, and only when this is the play source; the general source
        // update follows in every case.
        mAuxType = auxType;
        if(mIsPlaySource)
        	mMain.getPlay().notifyDataPlayChanged();
        notifySingleSourceUpdated();
    }

    @Override
    public void refreshSourceData() {
    	// Runs the base extension handling first, then sends CMD_GET_AUX_TYPE in every case, even
    	// when no extension set has arrived and the base method returned early.
    	super.refreshSourceData();
        // request the auxiliary type
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_AUX_TYPE);
    }
}
