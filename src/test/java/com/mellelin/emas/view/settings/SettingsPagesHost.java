package com.mellelin.emas.view.settings;

import com.dalnomex.standin.device.Device;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.StandInJobs;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The app started, connected to the device stand-in (as configure leaves it) and on its device
 * settings list, as a person gets there: Settings, Device settings.
 */
@Config(qualifiers = "h2000dp") // a screen tall enough for the whole settings list
abstract class SettingsPagesHost extends StandInJobs {

	@Before
	public void openDeviceSettings() {
		host.menu(text(R.string.settings_title));
		host.tap("Device settings");
	}

	/** The device's value of a setting: the payload of its GET reply. */
	byte[] value(int capability, int command) {
		return device.settings.get(Device.key(device.handleOf(capability), command));
	}

	void untilValue(int capability, int command, int... expected) {
		byte[] bytes = new byte[expected.length];
		for (int i = 0; i < expected.length; i++) {
			bytes[i] = (byte) expected[i];
		}
		until(5, capability + "/" + command + " on the device", () -> Arrays.equals(bytes, value(capability, command)));
	}

	/** Opens a page from the device settings list and waits for a text its data shows and for all its data (the page's progress mark goes). */
	void open(String row, String shown) {
		host.tap(row);
		until(10, row + " with its values", () -> shows(shown)
				&& EmasApplication.getMiddleware().getSettings().getCurrentSetting().isDataComplete());
		host.waitSeconds(0.5); // a person reads the page first
	}
}
