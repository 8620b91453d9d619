/*
 * Reads one adjustable source entry from a stream as a big-endian short handle followed by four
 * signed bytes for unit, current, minimum and maximum adjustment, six bytes in all. The current
 * value can later be replaced through the protected setCurrentAdjustment.
 */
package com.mellelin.emaslib.middleware.setting;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Adjustable source info
 */
public class AAMSettingAdjustableSourceInfo {

    short mHandle;
    int mAdjustmentUnit;
    byte mCurrentAdjustment;
    byte mMinAdjustment;
    byte mMaxAdjustment;

    /**
     * Fields are read in stream order. A stream shorter than six bytes throws an IOException to
     * the caller. The unit is widened to int but read signed, so 0xFF becomes -1.
     */
    public AAMSettingAdjustableSourceInfo(DataInputStream is) throws IOException {
        mHandle = is.readShort();
        mAdjustmentUnit = is.readByte();
        mCurrentAdjustment = is.readByte();
        mMinAdjustment = is.readByte();
        mMaxAdjustment = is.readByte();
    }

    public short getHandle() {
        return mHandle;
    }

    public int getAdjustmentUnit() {
        return mAdjustmentUnit;
    }

    public byte getCurrentAdjustment() {
        return mCurrentAdjustment;
    }

    public byte getMinAdjustment() {
        return mMinAdjustment;
    }

    public byte getMaxAdjustment() {
        return mMaxAdjustment;
    }

    protected void setCurrentAdjustment(byte currentAdjustment) {
        mCurrentAdjustment = currentAdjustment;
    }
}
