/*
 * Sends a list id and a row range for a caller-chosen command code as ten big-endian bytes: two
 * for the id, then four each for from and to.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestWithU16AndTwoU32 extends AATCommandRequest {

	short mListId;
	int mFrom;
	int mTo;

    public AATRequestWithU16AndTwoU32(int command, short protocolVersion) {
		super(command, protocolVersion);
	}

	public void setListId(short listId) {
		mListId = listId;
	}

	/**
	 * Neither end is checked, so a from greater than to, or negative values, are written
	 * unchanged.
	 */
	public void setRange(int from, int to) {
		mFrom = from;
		mTo = to;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		out.writeShort(mListId);
		out.writeInt(mFrom);
		out.writeInt(mTo);

		return bytes.toByteArray();
	}

}
