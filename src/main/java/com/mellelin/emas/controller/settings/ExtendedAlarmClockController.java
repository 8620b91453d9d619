/*
 * Drives the extended alarm clock screen on top of the basic alarm clock controller. When the
 * setting's data is complete, updateScreen fills in the source list, the active source, the volume
 * with its range, the active weekdays and the test button label. Each change handler builds a new
 * value and writes it to the setting. Sources pass between view and controller as "handle:suffix"
 * strings, and weekdays as a set of day strings from "0" for Monday to "6" for Sunday.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.ExtendedAlarmClockScreen;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.setting.AAMSettingActiveWeekdays;
import com.mellelin.emaslib.middleware.setting.AAMSettingAlarmSource;
import com.mellelin.emaslib.middleware.setting.AAMSettingExtendedAlarmClock1;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtendedAlarmClockController extends BasicAlarmClockController {
    /**
     * Source handle that stands for the beep sound instead of a middleware source.
     */
    public static final short ALARM_HANDLE_BEEP = -1;


    ExtendedAlarmClockScreen mView;
    AAMSettingExtendedAlarmClock1 mSetting;

    public ExtendedAlarmClockController(ExtendedAlarmClockScreen view) {
        super(view);
        mView = view;

        // The base constructor receives the same view; these fields keep the extended types so the
        // calls below need no cast.
        mSetting = (AAMSettingExtendedAlarmClock1)mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    public void stop() {
        super.stop();

        // Leaving the screen ends any alarm test still running.
        if (mSetting.isAlarmTestRunning()) {
            mSetting.stopAlarmTest();
        }
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();

        if (mSetting.isDataComplete()) {
            updateAlarmSources();
            updateActiveAlarmSource();
            mView.setAlarmVolume(mSetting.getVolume(), mSetting.getVolumeMin(), mSetting.getVolumeMax());
            updateActiveDays();
            // The label follows the test state, so one button both starts and stops the test,
            // matching testAlarm.
            mView.setTestAlarmTitle(mSetting.isAlarmTestRunning() ? R.string.settings_ex_alarm_stop_test
                                                       : R.string.settings_ex_alarm_start_test);
        }
    }

    /** Updates AAMSettingExtendedAlarmClock1 sources. */
    private void updateAlarmSources() {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();

        for (AAMSettingAlarmSource item : mSetting.getAlarmSourceList()) {
            String name = null;
            if (item.getHandle() == ALARM_HANDLE_BEEP) {
                // Beep sound option
                name = mView.getResources().getString(R.string.settings_ex_alarm_beep);
            } else {
                // A handle with no known source leaves name null, and the entry is skipped below.
                AAMSource source = mMiddleware.getSources().getSourceForHandle(item.getHandle());
                if (source != null) {
                    name = source.getCustomName();
                }
            }
            // Skipping here drops the entry from both lists together, so names[i] and values[i]
            // stay paired.
            if (name != null) {
                // Append suffix if it exists
                if (item.getSuffix() != 0) {
                    name += " " + item.getSuffix();
                }
                names.add(name);
                // Key used as the list value: handle 3 with suffix 2 gives "3:2" (label "Name 2"),
                // and beep with suffix 0 gives "-1:0"; changeActiveSource parses this form back.
                values.add(String.format("%d:%d", item.getHandle(), item.getSuffix()));
            }
        }

        mView.setAlarmSources(names.toArray(new String[0]), values.toArray(new String[0]));
    }

    /** Updates AAMSettingExtendedAlarmClock1 active source. */
    private void updateActiveAlarmSource() {
        short handle = mSetting.getActiveAlarmSource().getHandle();
        int suffix = mSetting.getActiveAlarmSource().getSuffix();
        // Same "handle:suffix" form as the source values, so the view can match it against one of
        // them.
        mView.setActiveAlarmSource(String.format("%d:%d", handle, suffix));
    }

    /** Updates AAMSettingExtendedAlarmClock1 active days. */
    private void updateActiveDays() {
        final Set<String> values = new HashSet<>();
        AAMSettingActiveWeekdays settingValue = mSetting.getActiveWeekdays();
        // Sunday maps to "6" and Monday to "0", so days count from Monday; for example, Monday and
        // Friday active gives {"0", "4"}.
        if (settingValue.isSunday()) {
            values.add("6");
        }
        if (settingValue.isMonday()) {
            values.add("0");
        }
        if (settingValue.isTuesday()) {
            values.add("1");
        }
        if (settingValue.isWednesday()) {
            values.add("2");
        }
        if (settingValue.isThursday()) {
            values.add("3");
        }
        if (settingValue.isFriday()) {
            values.add("4");
        }
        if (settingValue.isSatuday()) {
            values.add("5");
        }
        mView.setActiveDays(values);
    }


    // ---- AAMSettingExtendedAlarmClock1 handlers ----

    /** Sets active source, given as "handle:suffix". */
    public void changeActiveSource(String src) {
        // A string that does not split into exactly two parts is ignored, and non-numeric parts
        // make the parse calls throw NumberFormatException; "-1:0" splits into "-1" and "0", which
        // gives the beep handle.
        String parts[] = src.split(":");
        if (parts.length == 2) {
            short handle = Short.parseShort(parts[0]);
            int suffix =  Integer.parseInt(parts[1]);
            Log.d("ExtendedAlarmClockController", "changeActiveSource " + handle + ":" + suffix);
            AAMSettingAlarmSource newValue = new AAMSettingAlarmSource(handle, suffix);
            mSetting.setActiveAlarmSource(newValue);
        }
    }

    /** Sets volume. */
    public void changeVolume(int volume) {
        Log.d("ExtendedAlarmClockController", "changeVolume " + volume);
        mSetting.setVolume(volume);
    }

    /** Sets active days. */
    public void changeActiveDays(Set<?> value) {
        // Flags are passed in the order "6", then "0" to "5", the same order in which
        // updateActiveDays tests Sunday, then Monday to Saturday; missing strings mean false, and
        // elements that are not strings never match.
        AAMSettingActiveWeekdays newValue = new AAMSettingActiveWeekdays(value.contains("6"), value.contains("0"), value.contains("1"),
                                                             value.contains("2"), value.contains("3"), value.contains("4"),
                                                             value.contains("5"));
        mSetting.setActiveWeekdays(newValue);
    }

    /** Starts/stops alarm test. */
    public void testAlarm() {
        // Toggles the test, so repeated calls alternate between starting and stopping it.
        if (mSetting.isAlarmTestRunning()) {
            mSetting.stopAlarmTest();
        } else {
            mSetting.startAlarmTest();
        }
    }
}
