/*
 * Carries two single-byte parameters for a caller-chosen command code: generate() returns exactly
 * two bytes, param1 then param2.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithTwoU8 extends AATCommandRequest {
	
	byte mParam1;
	byte mParam2;
	
	public AATRequestWithTwoU8(int command, short protocolVersion) {
		super(command, protocolVersion);
	}
	
	public void setParam1(byte param) {
		mParam1 = param;
	}
	
	public void setParam2(byte param) {
		mParam2 = param;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);
		
		// writeByte keeps the low eight bits, so each byte passes through as is; for example,
		// params 7 and -1 give 07 FF.
		out.writeByte(mParam1);
		out.writeByte(mParam2);
		
		return bytes.toByteArray();
	}
}
