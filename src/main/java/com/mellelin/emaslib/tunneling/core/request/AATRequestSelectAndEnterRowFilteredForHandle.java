/*
 * Selects and enters one row of a filtered list with command code 556: the setters store the list
 * id, row and filter handle, and generate() packs them into eight big-endian bytes.
 */
package com.mellelin.emaslib.tunneling.core.request;

import com.mellelin.emaslib.tunneling.core.AATCommandRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AATRequestSelectAndEnterRowFilteredForHandle extends AATCommandRequest {
    short mListId;
    int mRow;
    short mFilterHandle;

    public AATRequestSelectAndEnterRowFilteredForHandle(short protocolVersion) {
        super(556, protocolVersion);
    }

    public void setListId(short listId) {
        mListId = listId;
    }

    public void setRow(int row) {
        mRow = row;
    }

    public void setFilterHandle(short filterHandle) {
        mFilterHandle = filterHandle;
    }

    @Override
    public byte[] generate() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
        DataOutputStream out = new DataOutputStream(bytes);

        // The wire order is list id, filter handle, row, which differs from the field and setter
        // order, so reordering these writes changes the layout the receiver reads.
        out.writeShort(mListId);
        out.writeShort(mFilterHandle);
        out.writeInt(mRow);

        return bytes.toByteArray();
    }
}
