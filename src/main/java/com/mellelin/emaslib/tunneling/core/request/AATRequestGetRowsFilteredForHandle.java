/*
 * Requests a range of list rows under a filter handle with command code 550. The setters store the
 * list id, the range and the handle, and generate() writes them big-endian in that order as 2 + 4
 * + 4 + 2 = 12 bytes.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestGetRowsFilteredForHandle extends AATCommandRequest {

	short mListId;
	int mFrom;
	int mTo;
	short mFilterHandle;

    public AATRequestGetRowsFilteredForHandle(short protocolVersion) {
		super(550, protocolVersion);
	}

	public void setListId(short listId) {
		mListId = listId;
	}

	/**
	 * Both ends are stored as given; nothing checks that from is at most to, or that either is
	 * non-negative.
	 */
	public void setRange(int from, int to) {
		mFrom = from;
		mTo = to;
	}

	public void setFilterHandle(short filterHandle) {
		mFilterHandle = filterHandle;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

        out.writeShort(mListId);
		out.writeInt(mFrom);
        out.writeInt(mTo);
        out.writeShort(mFilterHandle);

		return bytes.toByteArray();
	}
}
