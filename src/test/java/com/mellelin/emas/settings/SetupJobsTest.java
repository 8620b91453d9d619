package com.mellelin.emas.settings;

import com.dalnomex.standin.device.Device;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.mellelin.emas.BuildConfig;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.StandInJobs;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.settings.DalnomexNetworkScreen;
import com.mellelin.emas.view.settings.SettingsScreen;
import com.mellelin.emaslib.mediaserver.HttpServer;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start against the device stand-in: app settings, About, device settings list (off in standby), language, time, network, update. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest extends StandInJobs {

	@Before
	public void openDeviceSettings() {
		host.menu("Settings");
		host.tap("Device settings");
	}

	/**
	 * A capability/command pair with no stored entry gives null, and the callers' index then
	 * throws.
	 */
	byte[] setting(int capability, int command) {
		// Holding the device's monitor keeps this read from interleaving with any code that locks
		// the same object while changing settings.
		synchronized (device) {
			return device.settings.get(Device.key(device.handleOf(capability), command));
		}
	}

	@Test
	public void aNewLanguageResetsTheDeviceAndTheAppFollows() {
		host.tap("Language");
		// The first Language tap brings up a dialog that must be confirmed before the device's
		// languages load.
		host.tap(text(R.string.message_ok));
		until(5, "the device's languages", () -> shows("English"));
		host.tap("Language");
		host.tap("English"); // the language already set: nothing is sent
		// The stored value still being 1 is what shows the repeated choice sent nothing.
		assertEquals(1, setting(514, 1027)[0]);
		host.tap("Language");
		host.tap("Deutsch");
		// The change makes the device reset, so the test waits for both the main screen and
		// connection state 4 before reading the new value.
		until(20, "the reset and the main screen again", () -> host.top() instanceof MainScreen
				&& EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4);
		// After Deutsch the device holds 2, and the app's locale must then follow it.
		assertEquals(2, setting(514, 1027)[0]);
		until(5, "the app in German", () -> Locale.GERMAN.equals(LocaleController.getInstance().getContextLocale()));
		until(5, "the Source tab's title in German", () -> shows("\"Quellen\""));
	}

	/** A language id the app has no name for (11) is left out; the device's other languages still show. */
	@Test
	public void aLanguageWithNoNameInTheAppIsLeftOut() {
		synchronized (device) {
			device.settings.put(Device.key(device.handleOf(575), 1104), new byte[] {1, 2, 3, 10, 11});
		}
		// Without this refresh the app would keep the list it read before the stored list was
		// replaced.
		EmasApplication.getMiddleware().getSettings().getSupportedLanguages().refreshSettingData(); // read as at connect
		host.tap("Language");
		host.tap(text(R.string.message_ok));
		until(5, "the device's languages", () -> shows("English"));
		host.tap("Language");
		assertTrue(shows("Deutsch") && shows("繁體中文"));
	}

	/** A name longer than the device takes: the device's error shows, the name stays. */
	@Test
	public void aDeviceNameTooLongIsRefused() {
		host.tap("Network");
		until(5, "the device name", () -> shows("\"Living Room\""));
		host.tap("Device name");
		host.type("edit", "A name far longer than the device takes");
		host.tap(text(R.string.message_ok));
		until(10, "the error", () -> shows(text(R.string.error_name_too_long)));
		assertEquals("Living Room", device.deviceName);
	}

	@Test
	public void aGatewayOutOfRangeIsRefusedAndAFixedAddressIsTakenOnReset() {
		host.tap("Network");
		// The row must be present and not drawn as disabled, since its values arrive from the
		// device after the page opens.
		until(5, "the network page with the device's IP settings", () -> shows("IP settings")
				&& !shows("\"IP settings\"  #title  (disabled)"));
		host.tap("IP settings");
		host.tap("DHCP");
		host.tap("Gateway");
		// The last part, 300, is above 255, which gives the format error instead of a send.
		host.type("edit", "192.168.1.300");
		host.tap(text(R.string.message_ok));
		until(3, "the format error", () -> shows(text(R.string.settings_network_invalid_ip_format, "Gateway")));
		host.tap(text(R.string.message_ok));
		// After the refusal the gateway row still shows the old address.
		assertTrue(shows("192.168.1.1"));
		host.tap("IP address");
		host.type("edit", "192.168.1.77");
		host.tap(text(R.string.message_ok));
		host.menu("save");
		// The status byte at index 1 becoming 1 shows the device took the fixed address; the reset
		// that follows drops the connection, hence the second wait.
		until(10, "the network reset with the fixed address", () -> setting(545, 0x416)[1] == 1);
		until(15, "the app connected again", () -> host.top() instanceof DalnomexNetworkScreen
				&& EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4);
		byte[] status = setting(545, 0x416);
		// 192 and 168 do not fit a signed byte and read back as -64 and -88, so masking with 0xFF
		// restores them; 1 and 77 fit as they are.
		assertEquals("192.168.1.77", (status[2] & 0xFF) + "." + (status[3] & 0xFF) + "." + status[4] + "." + status[5]);
	}

	@Test
	public void theUpdateOfAChosenSourceRunsAndTheDeviceComesBackWithTheNewVersion() {
		// Device information is below the visible part of the list and must be scrolled to first.
		host.scroll("list");
		host.tap("Device information");
		until(5, "the component versions", () -> shows("3.2.7"));
		host.tap(text(R.string.setting_software_update));
		until(5, "the update sources", () -> shows(text(R.string.update_source_usb)));
		host.tap(text(R.string.update_source_usb));
		// USB is tried first and has no file, so the test goes back and picks the Internet source.
		until(5, "no file on USB", () -> shows(text(R.string.update_source_info_error_no_file)));
		host.back();
		host.tap(text(R.string.update_source_internet));
		until(5, "the version on the Internet", () -> shows("3.3 beta (2025-11-04)"));
		host.tap("Start update");
		until(5, "the update running", () -> shows(text(R.string.settings_update_indicator)));
		until(20, "the device back and the main screen", () -> host.top() instanceof MainScreen
				&& EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4);
		synchronized (device) {
			// The String constructor takes offset 1 and length 3, so the version is read from
			// bytes 1 to 3 of the stored value.
			assertEquals("3.3", new String(device.settings.get(Device.key(device.handleOf(513), 1025, 1)), 1, 3));
		}
	}

	@Test
	public void theDeviceClockIsSetByThePickersWithDaylightSavingAndTheUtcDeviation() {
		host.tap(text(R.string.setting_group_time));
		until(5, "the device's date", () -> shows(DateFormat.getDateInstance().format(new GregorianCalendar().getTime())));
		host.tap(text(R.string.settings_setup_set_time));
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(22, 5);
		host.tap(text(android.R.string.ok));
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new GregorianCalendar(2030, 0, 15, 22, 5).getTime());
		// Only the part up to the minutes is compared: for "10:05 PM" indexOf(':') is 2, so the
		// substring ends at 5 and gives "10:05".
		until(5, "the device's new time", () -> shows(time.substring(0, time.indexOf(':') + 3)));
		host.tap(text(R.string.settings_setup_set_date));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
		host.tap(text(android.R.string.ok));
		until(5, "the device's new date", () -> shows(DateFormat.getDateInstance().format(new GregorianCalendar(2030, 0, 15).getTime())));

		host.tap("Daylight saving time");
		until(5, "daylight saving on the device", () -> setting(516, 1031)[0] == 1);
		host.tap("Deviation from UTC");
		host.type("edit", "900"); // harmless mistake: beyond +14 hours, the device refuses it
		host.tap(text(android.R.string.ok));
		until(5, "the device's refusal", () -> shows(text(R.string.error_invalid_deviation)));
		host.tap(text(R.string.message_ok));
		host.tap("Deviation from UTC");
		host.type("edit", "-120");
		host.tap(text(android.R.string.ok));
		// The byte at index 3 of the stored deviation must equal -120, and the screen must show
		// the same value.
		until(5, "the deviation on the device and shown", () -> setting(516, 1033)[3] == (byte) -120 && shows("\"-120\""));
	}

	@Test
	public void appSettingsSwitchThePhonesServersClearTheArtCacheAndAutoConnect() throws Exception {
		File art = new File(RuntimeEnvironment.getApplication().getCacheDir(), "BrowseAlbumArtCache");
		art.mkdirs();
		// A file placed in the art cache folder before the clear lets the test see that the clear
		// removed it.
		File cover = Files.write(new File(art, "cover").toPath(), new byte[] {1, 2}).toFile();
		host.back();
		host.tap("App settings");
		host.tap("Clear album art cache");
		until(5, "the cache cleared", () -> !cover.exists() && !shows(text(R.string.cache_clear_progress)));
		// After clearing, the row is drawn disabled.
		assertTrue(host.screen(), shows("\"Clear album art cache\"  #title  (disabled)"));

		// Binding the running UPnP service gives access to its registry, where the phone's media
		// server appears as a local device.
		AndroidUpnpService upnp = (AndroidUpnpService) host.service(AndroidUpnpServiceImpl.class).onBind(null);
		host.tap("Play music from this device"); // off (on by default, but without the permission nothing ran)
		host.tap("Play music from this device"); // on: asks for the phone's music
		host.answerPermission(true);
		// All three must hold together: the HTTP server service running, one local UPnP device,
		// and a local source with handle 1.
		until(10, "the phone's HTTP and media servers and My files", () -> host.service(HttpServer.class) != null
				&& upnp.getRegistry().getLocalDevices().size() == 1
				&& EmasApplication.getMiddleware().getSources().getLocalSourceForHandle((short) 1) != null);
		// A third tap switches the option off again, and all three must go.
		host.tap("Play music from this device");
		until(10, "the servers stopped and My files gone", () -> host.service(HttpServer.class) == null
				&& upnp.getRegistry().getLocalDevices().isEmpty()
				&& EmasApplication.getMiddleware().getSources().getLocalSourceForHandle((short) 1) == null);

		host.tap("Connect automatically");
		host.restart();
		until(15, "the device list at the next start", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		// The extra second gives an unwanted automatic connect time to happen before the checks.
		host.waitSeconds(1);
		assertEquals(null, device.masterIp());
		// getBoolean defaults to true, so reading false proves the switched-off value was stored.
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("generalAutoconnect", true));
	}

	@Test
	public void aboutShowsTheVersionAndItsLinksOpenTheBrowser() {
		host.back();
		host.tap("About");
		assertTrue(host.screen(), shows(text(R.string.about_app_version, BuildConfig.VERSION_NAME)));
		List<String> opened = new ArrayList<>();
		for (String id : new String[] {"infoLink", "clingLink", "nanoHttpdLink", "dragListLink"}) {
			TextView link = (TextView) host.find(id);
			((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link); // a tap on the link
			// The addresses are collected in the order of the ids, so the assertion also checks
			// which link opens which address.
			opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		}
		assertEquals(List.of("https://www.example.com/dalnomex/", "http://4thline.org/projects/cling/",
				"https://github.com/NanoHttpd/nanohttpd", "https://github.com/bauerca/drag-sort-listview"), opened);
	}

	@Test
	public void deviceSettingsAreOffWhileTheDeviceIsInStandby() {
		// Two backs leave the settings and return to the main screen, where power_off is.
		host.back();
		host.back();
		host.tap("power_off");
		until(10, "standby", () -> shows(text(R.string.state_standby, "Living Room")));
		host.menu("Settings");
		assertTrue(host.screen(), shows("\"Device settings\"  #title  (disabled)"));
		// In standby the disabled row does not open, so the settings screen stays on top.
		host.tap("Device settings");
		assertTrue(host.screen(), host.top() instanceof SettingsScreen);
	}
}
