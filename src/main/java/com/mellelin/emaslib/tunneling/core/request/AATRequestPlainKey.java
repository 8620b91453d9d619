/*
 * Sends a key event with command code 574: generate() writes the key id as two big-endian bytes,
 * followed by one event-type byte.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestPlainKey extends AATCommandRequest {
	
	short mKeyId;
	byte mEventType;
	
	public AATRequestPlainKey(short protocolVersion) {
		super(574, protocolVersion);
	}
	
	public void setKeyId(short keyId) {
		mKeyId = keyId;
	}
	
	public void setEventType(byte eventType) {
		mEventType = eventType;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		// For example, key id 0x0010 with event type 1 yields the three bytes 00 10 01.
		out.writeShort(mKeyId);
		out.writeByte(mEventType);

		return bytes.toByteArray();
	}

}
