/*
 * Starts the app from scratch against DeviceStandIn devices on a free loopback port. It checks the
 * first start through the device list and the master IP each device reports, auto-connect on
 * restart, losing and regaining master through the background and another client, a lost device
 * and its return, and power off and on. The @Before picks the port and points the loopback search
 * at two loopback addresses. The @After sends the app to the background with a 4-second detection
 * delay and waits for the disconnect before stopping the devices, so nothing reconnects after the
 * test. until, shows and mainWithSources are this class's own waiting and screen helpers.
 */
package com.mellelin.emas;

import com.dalnomex.standin.device.DeviceStandIn;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;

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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the app's start against the device stand-in: find, connect, stay connected, power. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
	/**
	 * The app's own address as the devices see it, compared with each device's master IP.
	 */
	static final byte[] APP_IP = {127, 0, 0, 1};
	int searchPort;
	DeviceStandIn standIn;
	AppHost host = new AppHost();

	@Before
	public void searchPort() throws Exception {
		// Binding to port 0 gets a free UDP port from the system; the socket closes at the end of
		// the try so the devices can use the number.
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY,
				"127.0.0.1:" + searchPort + ",127.0.0.2:" + searchPort);
	}

	/** The app leaves the device as it does in the background, so nothing reconnects after the test. */
	@After
	public void stopStandIn() {
		// A static shared by every test; it is reset here because one test lowers it to 500.
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			// Disconnecting before the devices stop keeps the app from taking the loss for a
			// dropped connection.
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			if (standIn != null) {
				standIn.stop();
			}
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Retries the condition until it holds, for up to 4 times the seconds given: a shared machine is often that much slower. */
	void until(double seconds, String what, BooleanSupplier condition) {
		// For example until(10, ...) gives up after 40 seconds, checking every 0.2 seconds while
		// the host runs; the failure message includes the current screen.
		for (long end = System.currentTimeMillis() + (long) (seconds * 4000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	boolean shows(String text) {
		return host.screen().contains(text);
	}

	/** The main screen with all its tabs (Party too), the device's sources on the Source tab, no notification over it. */
	boolean mainWithSources() {
		// At least three tabs, both sources listed and no dialog showing; a power-off leaves a
		// single tab, which fails this.
		return host.top() instanceof MainScreen && host.top().getActionBar().getTabCount() >= 3
				&& shows("\"Internet Radio\"") && shows("\"Music Server\"") && !shows("-- dialog");
	}

	/** First start through the device list to the main screen, connected as master of the tapped device. */
	void firstStartConnectTo(String device) {
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		// The long wait covers the first-start dialog and the device search.
		until(20, "the device list with " + device, () -> host.top() instanceof DalnomexDiscoveryScreen && shows(device));
		host.tap(device);
		until(15, "the main screen with the sources", this::mainWithSources);
	}

	@Test
	public void firstStartListsDevicesConnectsAsMasterAndNextStartAutoConnects() throws Exception {
		standIn = DeviceStandIn.start("Living Room", 2, searchPort);
		firstStartConnectTo("Living Room 2");
		// With two devices the second is listed as "Living Room 2"; only the tapped one names the
		// app as master, the other none.
		assertArrayEquals(APP_IP, standIn.devices.get(1).masterIp());
		assertEquals(null, standIn.devices.get(0).masterIp());

		// A restart goes straight to the main screen: the device chosen before is connected
		// without the list.
		host.restart();
		until(15, "the main screen without the device list", this::mainWithSources);
		assertArrayEquals(APP_IP, standIn.devices.get(1).masterIp());
	}

	@Test
	public void staysConnectedThroughBackgroundLossAndAnotherClient() throws Exception {
		// Shortened so that going home disconnects within the test's wait.
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 500;
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		firstStartConnectTo("Living Room");

		host.home();
		// Going home releases master, so the device reports no master IP.
		until(10, "the app to disconnect in the background", () -> standIn.devices.get(0).masterIp() == null);
		host.reopen();
		until(15, "the app to reconnect as master",
				() -> Arrays.equals(APP_IP, standIn.devices.get(0).masterIp()) && mainWithSources());

		// Another client's request ends with the app giving up master and the device naming the
		// other client's address as master.
		standIn.devices.get(0).otherClientRequestsMaster();
		until(10, "the app to resign master", () -> EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 2);
		assertArrayEquals(new byte[] {127, 0, 0, 9}, standIn.devices.get(0).masterIp());

		// Stopping the device drops the connection, and the app goes back to the device list.
		standIn.stop(); // connection lost
		until(15, "the device list again", () -> host.top() instanceof DalnomexDiscoveryScreen);
		// A new device of the same name on the same port; the app has to reconnect on its own,
		// within up to 120 seconds.
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		until(30, "the reconnect and the main screen",
				() -> Arrays.equals(APP_IP, standIn.devices.get(0).masterIp()) && mainWithSources());
	}

	@Test
	public void powerOffLeavesOnlyTheSourceTabAndPowerOnBringsTheSourcesBack() throws Exception {
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		firstStartConnectTo("Living Room");
		host.tap("power_off");
		// Powering off shows the device in standby and leaves only the Source tab.
		until(10, "standby", () -> shows(text(R.string.state_standby, "Living Room")));
		until(10, "the Source tab only", () -> host.top().getActionBar().getTabCount() == 1);
		assertEquals(1, standIn.devices.get(0).state);

		host.tap("power_on");
		// Powering on brings back every tab and the sources.
		until(10, "the sources on all tabs after power on", this::mainWithSources);
		assertEquals(2, standIn.devices.get(0).state);
	}
}
