/*
 * Controls a single alarm given by an on/off flag and an hour and minute. refreshSettingData sends
 * two separate requests, and settingDataArrived tells the replies apart by command. Only the time
 * reply sets mDataComplete, so the enabled flag may still be unset when the data is reported
 * complete. The setters send commands without changing the local fields.
 */
package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Basic alarm clock
 */
public class AAMSettingBasicAlarmClock extends AAMSetting {
    boolean mEnabled;
    byte mHour;
    byte mMinute;

    public AAMSettingBasicAlarmClock(short handle, AAMMain main) {
        super(handle, main, AATEnum.CAP_ID_BASIC_ALARM_CLOCK);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public void setEnabled(boolean enabled) {
        // True is sent as 1 and false as 0 in a single byte.
        mMain.getTunnelMain().sendCommandWithU8(getHandle(), AATEnum.CMD_SET_ALARM_ENABLED, (short) (enabled ? 1 : 0));
    }

    public void setAlarmTime(byte hour, byte minute) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            // The payload is two bytes, hour then minute, sent as given with no range check. For
            // example, 7:30 gives 07 1E.
            dataStream.writeByte(hour);
            dataStream.writeByte(minute);

            mMain.getTunnelMain().sendSettingsCommand(getHandle(), AATEnum.CMD_SET_ALARM_TIME, byteStream.toByteArray());
        } catch (IOException e) {
            Log.e(AAMSettingBasicAlarmClock.class.getSimpleName(), "setAlarmTime exception");
        }
    }

    @Override
    public void refreshSettingData() {
        super.refreshSettingData();

        // Both requests go out back to back. Replies may arrive in either order, since each is
        // handled by its own case.
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_IS_ALARM_ENABLED);
        mMain.getTunnelMain().sendCommandWithoutParams(getHandle(), AATEnum.CMD_GET_ALARM_TIME);
    }

    @Override
    public void settingDataArrived(int command, byte[] data) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        // Commands other than these two replies are ignored.
        switch (command) {
            case AATEnum.CMD_GET_ALARM_TIME:
                try {
                    mHour = dataStream.readByte();
                    // On a short reply the hour may already be replaced while the minute and the
                    // complete flag are not.
                    mMinute = dataStream.readByte();

                    mDataComplete = true;
                } catch (IOException e) {
                    Log.e(AAMSettingBasicAlarmClock.class.getSimpleName(), "settingDataArrived exception");
                }
                break;
            case AATEnum.CMD_IS_ALARM_ENABLED:
                try {
                    mEnabled = dataStream.readBoolean();
                } catch (IOException e) {
                    Log.e(AAMSettingBasicAlarmClock.class.getSimpleName(), "settingDataArrived exception");
                }
                break;
        }
    }
}
