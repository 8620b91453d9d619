/*
 * Sends a single byte as the whole body for a caller-chosen command code; until setValue runs,
 * that byte is 0.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithU8 extends AATCommandRequest {

	byte mValue;

    public AATRequestWithU8(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setValue(byte value) {
		mValue = value;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		// Only the low eight bits are written, so the result is a one-byte array whatever the
		// value.
		out.writeByte(mValue);

		return bytes.toByteArray();
	}

}
