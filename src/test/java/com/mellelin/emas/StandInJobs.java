package com.mellelin.emas;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The start of the job tests: the device stand-in, the app from its start, connected. */
public abstract class StandInJobs {
	protected DeviceStandIn standIn;
	protected Device device;
	protected AppHost host = new AppHost();
	/** More UPnP search addresses (",host:port"): servers a test starts on the network besides the device. */
	String otherServers = "";

	@Before
	public void startAndConnect() throws Exception {
		int searchPort;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort + otherServers);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
		configure(device);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen with the sources", () -> host.top() instanceof MainScreen
				&& host.top().getActionBar().getTabCount() >= 3 && shows("\"Internet Radio\"") && !shows("-- dialog"));
	}

	/** Changes the device before the app connects to it. */
	protected void configure(Device device) {
	}

	/** The app leaves the device as it does in the background, so nothing reconnects after the test. */
	@After
	public void stopStandIn() {
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			if (standIn != null) {
				standIn.stop();
			}
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	protected static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Retries the condition until it holds, for up to 4 times the seconds given: a shared machine is often that much slower. */
	protected void until(double seconds, String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + (long) (seconds * 4000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	protected boolean shows(String text) {
		return host.screen().contains(text);
	}

	/** The tab shown: 0 Source, 1 Browse, 2 Play. */
	int tab() {
		return host.top().getActionBar().getSelectedNavigationIndex();
	}

	/** Chooses a context-menu item of a row and gives its dialog the time a person takes to type. */
	void rowMenu(String row, String item) {
		host.longPress(row);
		host.tap(item);
		host.waitSeconds(0.3);
	}

	/** Scrolls the list (the host's swipe) until the row is on the screen; again while the list still fills. */
	void scrollTo(String row) {
		until(10, row + " in the list", () -> host.view("list") != null && host.scroll("list", row).screen().contains("\"" + row + "\""));
	}

	/** Taps a source and waits for its list on the Browse tab. */
	void browse(String source, String firstRow) {
		scrollTo(source);
		host.tap(source);
		until(10, source + "'s list", () -> tab() == 1 && shows("\"" + firstRow + "\""));
	}
}
