/*
 * Answers a pairing prompt with command code 410: generate() writes the response type byte, then
 * the accepted flag, then the PIN text.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestPairingResponse extends AATCommandRequest {
	
	byte mResponseType;
	boolean mAccepted;
	String mPin;
	
	public AATRequestPairingResponse(short protocolVersion) {
		super(410, protocolVersion);
	}
	
	public void setResponseType(byte type) {
		mResponseType = type;
	}
	
	/**
	 * If this is never called, the flag keeps its default of false, so generate() sends 0.
	 */
	public void setAccespted(boolean accepted) {
		mAccepted = accepted;
	}

	public void setPin(String pin) {
		mPin = pin;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		out.writeByte(mResponseType);
		// writeBoolean takes one byte, 1 for true and 0 for false, so the PIN always starts at
		// offset 2.
		out.writeBoolean(mAccepted);
		AATUtil.writeString(out, mPin);
		
		return bytes.toByteArray();
	}
}
