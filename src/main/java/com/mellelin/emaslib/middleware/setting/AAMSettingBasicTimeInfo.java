/*
 * Holds one clock reading with six fields, all set in the constructor; the class has only getters.
 * The year is a 16-bit short and the other fields are single bytes, as carried in the time
 * payload.
 */
package com.mellelin.emaslib.middleware.setting;

public class AAMSettingBasicTimeInfo {

    byte mHour;
    byte mMinute;
    byte mSecond;
    short mYear;
    byte mMonth;
    byte mDay;

    /**
     * Arguments run hour, minute, second, year, month, day, which is the payload order.
     */
    public AAMSettingBasicTimeInfo(byte hour, byte minute, byte second, short year, byte month, byte day) {
        this.mHour = hour;
        this.mMinute = minute;
        this.mSecond = second;
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public byte getSecond() {
        return mSecond;
    }

    public short getYear() {
        return mYear;
    }

    public byte getMonth() {
        return mMonth;
    }

    public byte getDay() {
        return mDay;
    }

}
