package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithU16 extends AATCommandRequest {

	short mValue;

    public AATRequestWithU16(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setValue(short value) {
		mValue = value;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		out.writeShort(mValue);

		return bytes.toByteArray();
	}

	/**
	 * Example: base id 5 and value -1 give 5 << 16 | 0xFFFF = 393215. Without the mask, -1
	 * sign-extends and the result would be -1.
	 */
	@Override
	public long getCacheId() {
		// the value is unsigned 16 bit; mask it so it does not spill into the upper bits
		return super.getCacheId() << 16 | (mValue & 0xFFFF);
	}

}
