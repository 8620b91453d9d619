/*
 * Builds the body of a message-dismiss request under command code 17: callers set a message id and
 * a dismiss choice, and generate() packs them big-endian into three bytes.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestDismissMessage extends AATCommandRequest {
	
	short mMessageId;
	byte mDismissChoice;
	
	public AATRequestDismissMessage(short protocolVersion) {
		super(17, protocolVersion);
	}
	
	public void setMessageId(short id) {
		mMessageId = id;
	}
	
	public void setDismissChoice(byte choice) {
		mDismissChoice = choice;
	}
	
	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);
		
		// Two bytes, then one: for example, id 0x0102 with choice 3 gives 01 02 03.
		out.writeShort(mMessageId);
		out.writeByte(mDismissChoice);
		
		return bytes.toByteArray();
	}
}
