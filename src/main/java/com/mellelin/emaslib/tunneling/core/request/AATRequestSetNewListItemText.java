/*
 * Sets the text of a list row with command code 549: generate() writes the list id as two bytes
 * and the row as four, both big-endian, followed by the text via AATUtil.writeString.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestSetNewListItemText extends AATCommandRequest {
	
	short mListId;
	int mRow;
	String mText;
	
	public AATRequestSetNewListItemText(short protocolVersion) {
		super(549, protocolVersion);
	}
	
	public void setListId(short listId) {
		mListId = listId;
	}
	
	/**
	 * For example, row 5 in list 2 puts 00 02 00 00 00 05 ahead of the text.
	 */
	public void setRow(int row) {
		mRow = row;
	}
	
	public void setText(String text) {
		mText = text;
	}

	@Override
	public byte[] generate() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		DataOutputStream out = new DataOutputStream(bytes);

		out.writeShort(mListId);
		out.writeInt(mRow);
		AATUtil.writeString(out, mText);
		
		return bytes.toByteArray();
	}

}
