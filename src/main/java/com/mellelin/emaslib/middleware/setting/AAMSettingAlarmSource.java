/*
 * Pairs a source handle with a suffix value. Both are set in the constructor and read through the
 * getters.
 */
package com.mellelin.emaslib.middleware.setting;

/**
 * Alarm source
 */
public class AAMSettingAlarmSource {

    short mHandle;
    int mSuffix;

    public AAMSettingAlarmSource(short handle, int suffix) {
        mHandle = handle;
        mSuffix = suffix;
    }

    public short getHandle() {
        return mHandle;
    }

    public int getSuffix() {
        return mSuffix;
    }
}
