/*
 * Sends raw bytes through the tunnel as Base64.
 */
package com.mellelin.emaslib.netapi.core.function;

import android.util.Base64;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class TunnelToHost extends AANFunction {
	public static final String ATTR_DATA = "data";
	public TunnelToHost() {
		super(70043, TunnelToHost.class.getSimpleName());
	}
	
	public void setData(byte[] data) { 
		// NO_WRAP keeps the encoding on one line. The encoded bytes, not a String, go into the
		// input map.
		byte[] encodedData = Base64.encode(data, Base64.NO_WRAP);
		getInput().put(ATTR_DATA, encodedData);
	}

}
