package com.mellelin.emas;

import com.dalnomex.standin.device.Lists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** From the app's start against the device stand-in: pick, rename, eject, Bluetooth, automemory. */
@RunWith(RobolectricTestRunner.class)
public class SourcesJobsTest extends StandInJobs {

	@Test
	public void renameASourceAndAnEmptyNameIsRefused() {
		rowMenu("Music Server", text(R.string.rename_item));
		host.type("editText", "Shelf");
		host.tap(text(R.string.message_ok));
		until(10, "the new name", () -> shows("\"Shelf\""));
		assertEquals("Shelf", device.source((short) 0x102).customName);

		// The row now shows the new name, so its menu is opened by that name.
		rowMenu("Shelf", text(R.string.rename_item));
		host.type("editText", "");
		host.tap(text(R.string.message_ok));
		// The empty name must bring up the error message and leave the stored name unchanged.
		until(10, "the invalid name message", () -> shows(text(R.string.error_invalid_name)));
		assertEquals("Shelf", device.source((short) 0x102).customName);
	}

	@Test
	public void ejectTheUsbMediumAndDisconnectTheBluetoothPhone() {
		until(10, "the eject button", () -> shows("#eject"));
		host.tap("eject");
		until(10, "no eject button with the tray open", () -> !shows("#eject"));
		assertEquals(1, device.mediaStatus);

		// The Bluetooth row can lie below the visible rows, so the list is scrolled to it first.
		scrollTo("Bluetooth");
		until(10, "the Bluetooth disconnect button", () -> shows("#disconnect"));
		host.tap("disconnect");
		until(10, "no phone connected", () -> !shows("#disconnect"));
		assertNull(device.bluetoothPhone);
	}

	@Test
	public void automemoryShowsProgressUntilTheStationsAreStored() {
		scrollTo("DAB");
		rowMenu("DAB", text(R.string.source_menu_automemory));
		until(10, "the progress", () -> shows("Storing stations on DAB"));
		until(10, "the end of the automemory", () -> !shows("Storing stations on DAB"));
		assertFalse(device.automemoryRunning);
		assertEquals(5, device.lists.root(Lists.DAB).children.size());
		// Opens the DAB list on the Browse tab and waits for one of the stored entries.
		browse("DAB", "DAB Kids");
	}
}
