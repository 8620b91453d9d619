/*
 * Packs one 16-bit value and one 32-bit value, the short first, into six big-endian bytes for a
 * caller-chosen command code.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithU16AndU32 extends AATCommandRequest {

	short mValue16;
	int mValue32;

    public AATRequestWithU16AndU32(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setValue(short value16, int value32) {
		mValue16 = value16;
		mValue32 = value32;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		// The short's bits go out as they are: 40000 cast to short is stored as a negative number
		// yet arrives as 9C 40.
		out.writeShort(mValue16);
		out.writeInt(mValue32);

		return bytes.toByteArray();
	}
}
