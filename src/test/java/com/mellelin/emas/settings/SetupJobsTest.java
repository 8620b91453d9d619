package com.mellelin.emas.settings;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.mellelin.emas.ConnectionManagement;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.settings.DalnomexNetworkScreen;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 28-31 and 47 from the app's start against the device stand-in: device settings list, language, time, network, update. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {
	DeviceStandIn standIn;
	Device device;
	AppHost host = new AppHost();

	@Before
	public void startStandIn() throws Exception {
		int searchPort;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen", () -> host.top() instanceof MainScreen && shows("\"Internet Radio\""));
		host.menu("Settings");
		host.tap("Device settings");
	}

	@After
	public void stopStandIn() {
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			standIn.stop();
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	void until(double seconds, String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	boolean shows(String text) {
		return host.screen().contains(text);
	}

	byte[] setting(int capability, int command) {
		synchronized (device) {
			return device.settings.get(Device.key(device.handleOf(capability), command));
		}
	}

	@Test
	public void aNewLanguageResetsTheDeviceAndTheAppFollows() {
		host.tap("Language");
		host.tap(text(R.string.message_ok));
		until(5, "the device's languages", () -> shows("English"));
		host.tap("Language");
		host.tap("English"); // the language already set: nothing is sent
		assertEquals(1, setting(514, 1027)[0]);
		host.tap("Language");
		host.tap("Deutsch");
		until(20, "the reset and the main screen again", () -> host.top() instanceof MainScreen
				&& EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4);
		assertEquals(2, setting(514, 1027)[0]);
		until(5, "the app in German", () -> Locale.GERMAN.equals(LocaleController.getInstance().getContextLocale()));
	}

	@Test
	public void aGatewayOutOfRangeIsRefusedAndAFixedAddressIsTakenOnReset() {
		host.tap("Network");
		until(5, "the network page with the device's IP settings", () -> shows("IP settings")
				&& !shows("\"IP settings\"  #title  (disabled)"));
		host.tap("IP settings");
		host.tap("DHCP");
		host.tap("Gateway");
		host.type("edit", "192.168.1.300");
		host.tap(text(R.string.message_ok));
		until(3, "the format error", () -> shows(text(R.string.settings_network_invalid_ip_format, "Gateway")));
		host.tap(text(R.string.message_ok));
		assertTrue(shows("192.168.1.1"));
		host.tap("IP address");
		host.type("edit", "192.168.1.77");
		host.tap(text(R.string.message_ok));
		host.menu("save");
		until(10, "the network reset with the fixed address", () -> setting(545, 0x416)[1] == 1);
		until(15, "the app connected again", () -> host.top() instanceof DalnomexNetworkScreen
				&& EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4);
		byte[] status = setting(545, 0x416);
		assertEquals("192.168.1.77", (status[2] & 0xFF) + "." + (status[3] & 0xFF) + "." + status[4] + "." + status[5]);
	}

	@Test
	public void theUpdateOfAChosenSourceRunsAndTheDeviceComesBackWithTheNewVersion() {
		host.scroll("list");
		host.tap("Device information");
		until(5, "the component versions", () -> shows("3.2.7"));
		host.tap(text(R.string.setting_software_update));
		until(5, "the update sources", () -> shows(text(R.string.update_source_usb)));
		host.tap(text(R.string.update_source_usb));
		until(5, "no file on USB", () -> shows(text(R.string.update_source_info_error_no_file)));
		host.back();
		host.tap(text(R.string.update_source_internet));
		until(5, "the version on the Internet", () -> shows("3.3 beta (2025-11-04)"));
		host.tap("Start update");
		until(5, "the update running", () -> shows(text(R.string.settings_update_indicator)));
		until(20, "the device back and the main screen", () -> host.top() instanceof MainScreen
				&& EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4);
		synchronized (device) {
			assertEquals("3.3", new String(device.settings.get(Device.key(device.handleOf(513), 1025, 1)), 1, 3));
		}
	}
}
