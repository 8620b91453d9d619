/*
 * Packs one byte and one big-endian short, in that order, into a three-byte body for a
 * caller-chosen command code.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithU8AndU16 extends AATCommandRequest {

	byte mValue8;
	short mValue16;

    public AATRequestWithU8AndU16(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setValue(byte value8, short value16) {
		mValue8 = value8;
		mValue16 = value16;
	}

	@Override
	public byte[] generate() throws IOException{
		// Eight bytes of initial capacity already cover the three bytes written here.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(8);
		DataOutputStream out = new DataOutputStream(bytes);

		// For example, byte 2 with short 0x0304 gives 02 03 04.
		out.writeByte(mValue8);
		out.writeShort(mValue16);

		return bytes.toByteArray();
	}
}
