package com.mellelin.emas.view.settings;

import com.dalnomex.standin.device.Device;
import com.mellelin.emas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the settings pages rest on, against a device that differs from the usual stand-in: the
 * parts a page shows follow the capabilities the device lists, values already set are not sent
 * again, ranges come from the device, and the alarm days read in week order.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesRulesTest extends SettingsPagesHost {

	@Override
	protected void configure(Device d) {
		// a plain default volume instead of the switchable one, no USB power mode, volume 10..50
		for (int[] descriptor : d.descriptors) {
			if (descriptor[0] == 571) {
				descriptor[0] = 570;
			} else if (descriptor[0] == 525) {
				descriptor[0] = 0;
			}
		}
		d.volumeMin = 10;
		d.volumeMax = 50;
		d.settings.put(Device.key(d.handleOf(786), 1558), new byte[] {0x41}); // Sunday and Saturday
	}

	@Test
	public void soundPartsAndRangesFollowTheDevice() {
		open(text(R.string.setting_group_sound), "Free-standing");
		assertFalse("no switch for a plain default volume", shows("Start with a fixed volume"));
		host.tap("15");
		host.slide("seek_bar", 5);
		host.tap(text(R.string.message_ok));
		untilValue(570, 1071, 0, 5, 0, 0, 0, 60);

		// the app volume limit ranges over the device's volume
		host.tap("Maximum app volume");
		assertTrue(host.screen(), shows("\"10\"  #min_value") && shows("\"50\"  #max_value"));
		host.back();
	}

	@Test
	public void aValueAlreadySetIsNotSentAgain() {
		// the device moved to L-Band behind the app's back: choosing Band III, which the app
		// shows as set, sends nothing
		open(text(R.string.setting_basic_dab), "Band III");
		device.settings.put(Device.key(device.handleOf(564), 1058), new byte[] {1});
		host.tap("Band");
		host.tap("Band III");
		host.waitSeconds(0.5);
		assertEquals(1, value(564, 1058)[0]);
		host.back();

		open(text(R.string.setting_group_control), "Front");
		device.settings.put(Device.key(device.handleOf(568), 1067), new byte[] {1});
		host.tap(text(R.string.setting_ir_input));
		host.tap("Front");
		host.waitSeconds(0.5);
		assertEquals(1, value(568, 1067)[0]);
	}

	@Test
	public void usbTitleAndAlarmDaysFollowTheDevice() {
		open(text(R.string.settings_usb_port_selection_title), "Front USB");
		assertEquals(text(R.string.settings_usb_port_selection_title), String.valueOf(host.top().getTitle()));
		assertFalse(host.screen(), shows(text(R.string.settings_usb_power_mode)));
		host.back();

		open(text(R.string.setting_extended_alarm_clock), "Beep");
		until(5, "the days Monday first", () -> shows("\"Sa, Su\""));
	}
}
