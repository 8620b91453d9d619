/*
 * These tests start on the device settings list through SettingsPagesHost. They open one page at a
 * time with open, which waits for a given text and for the current setting's data to be complete.
 * They then change values through taps, sliders, pickers and typing. Most changes are checked with
 * untilValue against the exact bytes the device stores, others with until on the screen text.
 * Pages are left with back between steps, so each open starts again from the list.
 */
package com.mellelin.emas.view.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.dalnomex.standin.device.Device;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingDefaultVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the app's start against the device stand-in: Settings, Device settings, then a
 * page; each change made on the page reaches the device and comes back on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesJobsTest extends SettingsPagesHost {
	/**
	 * A depth-first search of the view tree that returns the first TimePicker found, or null when
	 * none is there.
	 */
	static TimePicker timePicker(View v) {
		if (v instanceof TimePicker) {
			return (TimePicker) v;
		}
		// A view that is not a ViewGroup ends the loop before any child is read.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TimePicker found = timePicker(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void soundPage() {
		open(text(R.string.setting_group_sound), "Free-standing");
		host.tap(text(R.string.setting_balance_control));
		host.slide("seek_bar", 13); // -10..10: 3 to the right
		host.tap(text(R.string.message_ok));
		untilValue(561, 1050, 0, 3, 10);
		until(5, "the balance shown", () -> shows("\"3\""));

		host.tap("Treble");
		// With the same offset as the balance, position 8 on -6..6 is +2.
		host.slide("seek_bar", 8); // -6..6
		host.tap(text(R.string.message_ok));
		until(5, "the treble on the device", () -> Arrays.equals(new byte[] {2, 0, 2, -1, -6, 0, 6},
				device.settings.get(Device.key(device.handleOf(562), 1053, 2))));

		host.tap(text(R.string.settings_ex_sound_settings_position));
		host.tap("Wall");
		// The byte at index 2 of the stored value becomes 1 after Wall is chosen.
		until(5, "the position on the device", () -> device.settings.get(Device.key(device.handleOf(563), 1055, 2))[2] == 1);
		until(5, "the position shown", () -> shows("\"Wall\""));

		// the app volume limit is off; moving its slider switches it on
		host.tap("Maximum app volume");
		host.slide("seek_bar", 30);
		host.tap(text(R.string.message_ok));
		untilValue(566, 1062, 1, 0, 30);
		until(5, "the limit on", () -> shows("[x] \"\"  #checkbox") && shows("\"30\""));

		host.tap("Start with a fixed volume");
		// Tapping the switch turns the fixed volume off, so the stored value becomes 0 before the
		// volume itself is changed.
		untilValue(571, 1073, 0);
		host.tap("15");
		host.slide("seek_bar", 25);
		host.tap(text(R.string.message_ok));
		untilValue(571, 1071, 0, 25, 0, 0, 0, 60);

		host.tap("FM");
		// Position 15 minus 12 gives 3 half-dB steps, which the page shows as 1.5 dB.
		host.slide("seek_bar", 15); // -12..12 half dB steps: +1.5 dB
		host.tap(text(R.string.message_ok));
		until(5, "the FM level shown", () -> shows("\"1.5 dB\""));
	}

	/** A default volume set and set back before the device answers ends at the value set last. */
	@Test
	public void aDefaultVolumeSetBackBeforeTheDeviceAnswersEndsAtTheValueSetLast() {
		open(text(R.string.setting_group_sound), "Free-standing");
		AAMSettingDefaultVolume setting = (AAMSettingDefaultVolume) EmasApplication.getMiddleware().getSettings()
				.getSettingsForCapability(571).get(0);
		setting.setDefaultVolume(25);
		// Two values are set one right after the other with no wait, so the second is sent before
		// the first is answered.
		setting.setDefaultVolume(15);
		host.waitSeconds(1);
		// The device must end with 15, the value set last, and the app must also read back 15.
		untilValue(571, 1071, 0, 15, 0, 0, 0, 60);
		until(5, "15 in the app", () -> setting.getDefaultVolume() == 15);
	}

	@Test
	public void sourcePages() {
		// The page opens with its box unchecked, and the tap sends 1.
		open(text(R.string.setting_single_active_source), "[ ]");
		host.tap(text(R.string.setting_single_active_source));
		untilValue(565, 1060, 1);
		host.back();

		// The count is taken first so the later checks can expect exactly two sources fewer.
		int sources = device.sources.size();
		open(text(R.string.setting_switchable_sources), "Aux In");
		host.tap("FM");
		host.tap("Aux In");
		host.back(); // leaving by Back applies the switches
		until(5, "FM and Aux In switched off", () -> device.sources.size() == sources - 2 && device.source((short) 0x105) == null
				&& device.source((short) 0x106) == null);
		// the device restarts with its new sources; the app reconnects and reads them
		until(20, "the sources without FM and Aux In", () -> host.top() instanceof MainScreen && shows("\"Internet Radio\"")
				&& !shows("\"FM\"") && !shows("\"Aux In\""));
		// The reconnect left the app on the main screen, so the list is opened again before the
		// page.
		openDeviceSettings();
		open(text(R.string.setting_switchable_sources), "\"Aux In\"  #title\n    [ ]"); // switched off: by their names from the device
		assertTrue(host.screen(), shows("\"FM\"  #title\n    [ ]"));
		host.tap("FM"); // on again, alone
		host.home(); // leaving by Home applies nothing
		host.reopen();
		// The count is still two fewer, so nothing was sent while the app was away.
		assertEquals(sources - 2, device.sources.size());
		// Leaving by Back applies the pending switch, which the device then restarts with.
		host.back();
		until(20, "FM back without Aux In", () -> host.top() instanceof MainScreen && shows("\"FM\"") && !shows("\"Aux In\""));
		openDeviceSettings();

		open(text(R.string.setting_upnp_access), "[x]");
		host.tap(text(R.string.setting_upnp_access));
		untilValue(518, 1037, 0);
	}

	@Test
	public void alarmAndTimerPages() {
		open(text(R.string.setting_basic_alarm_clock), "07:30");
		host.tap("Alarm time");
		// The picker is found inside the dialog's window, so hour and minute can be set on it
		// directly.
		TimePicker picker = timePicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		picker.setHour(22);
		picker.setMinute(5);
		host.tap(text(android.R.string.ok));
		// The device stores the hour and the minute as the two bytes 22 and 5.
		untilValue(785, 1549, 22, 5);
		until(5, "the new alarm time", () -> shows("22:05"));
		host.tap(text(R.string.setting_basic_alarm_clock));
		untilValue(785, 1547, 1);
		host.back();

		open(text(R.string.setting_extended_alarm_clock), "Beep");
		host.tap("Alarm source");
		host.tap("FM 2");
		untilValue(786, 1552, 0x01, 0x05, 0, 2);
		host.tap("Active days");
		host.tap("Friday");
		host.tap("Sunday");
		host.tap(text(android.R.string.ok));
		untilValue(786, 1558, 0x1F); // Sunday to Thursday
		host.tap(text(R.string.settings_ex_alarm_start_test));
		until(5, "the test running", () -> shows(text(R.string.settings_ex_alarm_stop_test)));
		host.tap(text(R.string.settings_ex_alarm_stop_test));
		until(5, "the test stopped", () -> shows(text(R.string.settings_ex_alarm_start_test)));
		host.back();

		open(text(R.string.setting_sleep_timer), "Off");
		host.tap(text(R.string.setting_sleep_timer));
		host.tap("30 minutes");
		until(5, "the timer running", () -> shows(text(R.string.settings_sleep_timer_remaining, 30)));
		host.back();

		// a duration the device rejects, then one it takes
		open(text(R.string.setting_short_time_alarm_clock), "Start alarm (minutes)");
		host.tap("Start alarm (minutes)");
		host.type("edit", "300");
		host.tap(text(android.R.string.ok));
		until(5, "the error", () -> shows(text(R.string.error_invalid_minutes)));
		host.tap(text(R.string.message_ok));
		// After OK dismisses the error, it must not be on screen a second time.
		assertFalse(host.screen(), shows(text(R.string.error_invalid_minutes))); // shown once
		host.tap("Start alarm (minutes)");
		host.type("edit", "10");
		host.tap(text(android.R.string.ok));
		// The value 10 is accepted, and the device stores 1.
		untilValue(787, 1568, 1);
		host.back();

		open(text(R.string.setting_auto_standby), "[x]");
		host.tap(text(R.string.setting_auto_standby));
		untilValue(770, 1541, 0);
	}

	@Test
	public void bandControlCdHeadphoneAndUsbPages() {
		open(text(R.string.setting_basic_dab), "Band III");
		host.tap("Band");
		host.tap("L-Band");
		untilValue(564, 1058, 1);
		host.back();

		open(text(R.string.setting_group_control), "Front");
		host.tap(text(R.string.setting_ir_input));
		host.tap("Rear");
		untilValue(568, 1067, 1);
		host.tap(text(R.string.setting_trigger_in));
		untilValue(569, 1069, 1);
		host.back();

		open(text(R.string.setting_cd), "On");
		host.tap("Wake-up mode");
		host.tap("Off");
		untilValue(521, 1078, 0);
		host.back();

		open(text(R.string.settings_headphone_mode), "Inactive");
		host.tap(text(R.string.settings_headphone_mode));
		host.tap("Active");
		untilValue(573, 1100, 1);
		host.back();

		open(text(R.string.setting_group_usb), "Front USB");
		host.tap(text(R.string.settings_usb_port_selection_title));
		host.tap("Rear USB");
		// The port choice is checked only on the screen, in the row's summary.
		until(5, "the rear port shown", () -> shows("\"Rear USB\"  #summary"));
		host.tap(text(R.string.settings_usb_power_mode));
		host.tap("Always on");
		untilValue(525, 1087, 1);
	}

	@Test
	public void bluetoothPage() {
		open(text(R.string.setting_group_bluetooth), "Tablet");
		host.tap("Visibility");
		host.tap("Not visible");
		untilValue(522, 1080, 0);
		host.tap("Bluetooth codecs");
		host.tap("SBC, AAC and aptX");
		untilValue(526, 1092, 2);
		host.tap("Automatic source selection");
		untilValue(528, 1098, 0);
		host.tap("Bluetooth volume");
		host.slide("seek_bar", 30);
		host.tap(text(R.string.message_ok));
		untilValue(527, 1094, 0, 30, 0, 0, 0, 60);

		// A long press on a paired device opens its menu; removing one device leaves the other,
		// then removing all leaves none.
		host.longPress("Phone");
		host.tap("Remove device");
		until(5, "Phone removed", () -> !shows("\"Phone\"") && shows("\"Tablet\""));
		host.longPress("Tablet");
		host.tap("Remove all devices");
		until(5, "no paired device", () -> !shows("\"Tablet\""));
	}
}
