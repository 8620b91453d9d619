/*
 * Wraps one string as the body for a caller-chosen command code, encoded by AATUtil.writeString.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AATRequestWithString extends AATCommandRequest {

	String mValue;

    public AATRequestWithString(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);

		// The string is written straight into the ByteArrayOutputStream with no DataOutputStream
		// wrapper, since nothing else goes into the body.
		AATUtil.writeString(bytes, mValue);

		return bytes.toByteArray();
	}

}
