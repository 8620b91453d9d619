/*
 * Holds which of the seven weekdays are active and converts between that form and a one-byte
 * bitfield, with Sunday in the lowest bit and Saturday in bit 6. One constructor takes seven flags
 * and the other decodes a byte. getBitfield encodes the flags back, so decoding a byte and
 * encoding it again returns the same low seven bits, while bit 7 is dropped.
 */
package com.mellelin.emaslib.middleware.setting;

/**
 * One setting's bitfield contents
 */

public class AAMSettingActiveWeekdays {
    /**
     * Each day owns one bit. The masks use bits 0 to 6 only, so 0x80 never maps to a day.
     */
    public static final int MASK_SUNDAY = 0x01;
    public static final int MASK_MONDAY = 0x02;
    public static final int MASK_TUESDAY = 0x04;
    public static final int MASK_WEDNESDAY = 0x08;
    public static final int MASK_THURSDAY = 0x10;
    public static final int MASK_FRIDAY = 0x20;
    public static final int MASK_SATUDAY = 0x40;

    boolean mSunday;
    boolean mMonday;
    boolean mTuesday;
    boolean mWednesday;
    boolean mThursday;
    boolean mFriday;
    boolean mSatuday;

    public AAMSettingActiveWeekdays(boolean sunday, boolean monday, boolean tuesday,
                                    boolean wednesday, boolean thursday, boolean friday, boolean satuday) {
        mSunday = sunday;
        mMonday = monday;
        mTuesday = tuesday;
        mWednesday = wednesday;
        mThursday = thursday;
        mFriday = friday;
        mSatuday = satuday;
    }

    /**
     * Each flag is set when its mask bit is present. For example, 0x2A (0x02|0x08|0x20) yields
     * Monday, Wednesday and Friday true and the other four false.
     */
    public AAMSettingActiveWeekdays(byte b) {
        mSunday = (b & MASK_SUNDAY) != 0;
        mMonday = (b & MASK_MONDAY) != 0;
        mTuesday = (b & MASK_TUESDAY) != 0;
        mWednesday = (b & MASK_WEDNESDAY) != 0;
        mThursday = (b & MASK_THURSDAY) != 0;
        mFriday = (b & MASK_FRIDAY) != 0;
        mSatuday = (b & MASK_SATUDAY) != 0;
    }

    public boolean isSunday() {
        return mSunday;
    }

    public boolean isMonday() {
        return mMonday;
    }

    public boolean isTuesday() {
        return mTuesday;
    }

    public boolean isWednesday() {
        return mWednesday;
    }

    public boolean isThursday() {
        return mThursday;
    }

    public boolean isFriday() {
        return mFriday;
    }

    public boolean isSatuday() {
        return mSatuday;
    }

    public byte getBitfield() {
        // Starts at zero so that days whose flags are false add no bit. All seven true gives 0x7F.
        byte ret = 0;

        if (mSunday)
            ret |= MASK_SUNDAY;
        if (mMonday)
            ret |= MASK_MONDAY;
        if (mTuesday)
            ret |= MASK_TUESDAY;
        if (mWednesday)
            ret |= MASK_WEDNESDAY;
        if (mThursday)
            ret |= MASK_THURSDAY;
        if (mFriday)
            ret |= MASK_FRIDAY;
        if (mSatuday)
            ret |= MASK_SATUDAY;

        return ret;
    }
}
