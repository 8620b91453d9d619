/*
 * Decodes one list row from a stream: a 16-bit source handle, a type byte split into playable,
 * browsable and not-selectable flags, then the main text and the detailed text. The row number
 * comes from the caller, not from the stream.
 */
package com.mellelin.emaslib.tunneling;

import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.DataInputStream;
import java.io.IOException;

// This is used with UI_AAT_MSG_REPLY_WITH_ROWS
public class AATInfoSingleRow {
    final static byte TYPE_MASK_PLAYABLE           = 0x01;
    final static byte TYPE_MASK_BROWSABLE          = 0x02;
    final static byte TYPE_MASK_NOT_SELECTABLE     = 0x04;

    long mRowNumber;
    short mSourceHandle;
    boolean mPlayable;
    boolean mBrowsable;
    boolean mNoselect;
    String mText;
    String mDetailedText;

    public AATInfoSingleRow(long rowNumber, DataInputStream stream) throws IOException {
        mRowNumber = rowNumber;
        mSourceHandle = stream.readShort();
        setType(stream.readByte());
        mText = AATUtil.readString(stream);
        mDetailedText = AATUtil.readString(stream);
    }

    public long getRowNumber() {
        return mRowNumber;
    }

    public short getSourceHandle() {
        return mSourceHandle;
    }

    public boolean isPlayable() {
        return mPlayable;
    }

    public boolean isBrowsable() {
        return mBrowsable;
    }

    public boolean isNoselect() {
        return mNoselect;
    }

    public String getText() {
        return mText;
    }

    public String getDetailedText() {
        return mDetailedText;
    }

    /**
     * Each flag tests its own bit, so they combine freely: type 0x03 sets playable and browsable,
     * and 0x04 alone sets only no-select; other bits are ignored.
     */
    protected void setType(byte type) {
        mPlayable       = (type & TYPE_MASK_PLAYABLE) != 0;
        mBrowsable      = (type & TYPE_MASK_BROWSABLE) != 0;
        mNoselect       = (type & TYPE_MASK_NOT_SELECTABLE) != 0;
    }
}
