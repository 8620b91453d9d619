/*
 * Sends a caller-built byte array as the body for whatever command code the constructor receives.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.IOException;

public class AATRequestSettings extends AATCommandRequest {
	
	byte[] mParams;

    public AATRequestSettings(int command, short protocolVersion) {
		super(command, protocolVersion);
	}
	
	public void setParams(byte[] params) {
		mParams = params;
	}

	@Override
	public byte[] generate() throws IOException {
		// Returns the stored array itself, or null if setParams was never called.
		return mParams;
	}

}
