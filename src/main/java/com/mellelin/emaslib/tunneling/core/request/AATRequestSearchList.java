/*
 * Searches a list for text within a row range. generate() writes the list id (2 bytes), then from
 * and to (4 bytes each, big-endian), then the search text, so the string always starts at offset
 * 10.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestSearchList extends AATCommandRequest {
	
	short mListId;
	int mFrom;
	int mTo;
	String mSearchText;

    public AATRequestSearchList(short protocolVersion) {
		super(552, protocolVersion);
	}

	public void setListId(short listId) {
		mListId = listId;
	}

	public void setRange(int from, int to) {
		mFrom = from;
		mTo = to;
	}

	public void setSearchText(String text) {
		mSearchText = text;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		out.writeShort(mListId);
		out.writeInt(mFrom);
		out.writeInt(mTo);
		// With the text last, the fixed fields keep the same offsets whatever its length.
		AATUtil.writeString(out, mSearchText);

		return bytes.toByteArray();
	}
}
