package com.mellelin.emas.view.settings;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.mellelin.emas.ConnectionManagement;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * The app started, connected to the device stand-in (as configure leaves it) and on its device
 * settings list, as a person gets there: Settings, Device settings.
 */
@Config(qualifiers = "h2000dp") // a screen tall enough for the whole settings list
abstract class SettingsPagesHost {
	DeviceStandIn standIn;
	Device device;
	AppHost host = new AppHost();

	@Before
	public void connectAndOpenDeviceSettings() throws Exception {
		int searchPort;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
		configure(device);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen", () -> host.top() instanceof MainScreen && shows("\"Music Server\"") && !shows("-- dialog"));
		host.menu(text(R.string.settings_title));
		host.tap("Device settings");
	}

	/** Changes the device before the app connects to it. */
	void configure(Device device) {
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

	/** Opens a page from the device settings list and waits for a text its data shows. */
	void open(String row, String shown) {
		host.tap(row);
		until(10, row + " with its values", () -> shows(shown));
		host.waitSeconds(0.5); // a person reads the page first; a value shown before the device's arrives is the default
	}
}
