/*
 * Receives tunnelled bytes. The reply's "data" entry, held as Base64 bytes, is decoded and passed
 * to the listener.
 */
package com.mellelin.emaslib.netapi.core.function;

import android.util.Base64;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class TunnelFromHost extends AANFunction {
	public static final String RET_DATA = "data";

	public TunnelFromHost() {
		super(70044, TunnelFromHost.class.getSimpleName());
	}
	
	public byte[] getData() {
		// Decodes with NO_WRAP, matching how TunnelToHost encodes outgoing data.
		return Base64.decode((byte[])getOutput().get(RET_DATA), Base64.NO_WRAP);
	}
	
	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.tunnelFromHost(getData());
		}
	}

}
