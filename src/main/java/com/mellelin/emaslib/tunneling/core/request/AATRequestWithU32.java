/*
 * Sends one 32-bit value as the four-byte big-endian body of a caller-chosen command code.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithU32 extends AATCommandRequest {

	int mValue;

    public AATRequestWithU32(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setValue(int value) {
		mValue = value;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		// The int's bits go out unchanged: 0xFFFFFFFF, held as -1, yields FF FF FF FF.
		out.writeInt(mValue);

		return bytes.toByteArray();
	}

}
