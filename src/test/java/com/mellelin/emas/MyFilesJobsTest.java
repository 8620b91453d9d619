package com.mellelin.emas;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.mediaserver.HttpServer;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the app's start against the device stand-in: share the phone's music ("My files"). */
@RunWith(RobolectricTestRunner.class)
public class MyFilesJobsTest {
	int searchPort;
	DeviceStandIn standIn;
	AppHost host = new AppHost();

	@Before
	public void searchPort() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY,
				"127.0.0.1:" + searchPort);
	}

	@After
	public void stop() {
		// Sets the shared static delay to 4000 ms before the background handling below runs.
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			host.stopService(HttpServer.class.getName());
			standIn.stop();
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Retries the condition until it holds, for up to 4 times the seconds given: a shared machine is often that much slower. */
	void until(double seconds, String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + (long) (seconds * 4000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	/**
	 * Each text must appear in quotes on the screen; with no texts given this returns true.
	 */
	boolean shows(String... texts) {
		String screen = host.screen();
		for (String t : texts) {
			if (!screen.contains("\"" + t + "\"")) {
				return false;
			}
		}
		return true;
	}

	/** First start, connected to the device, then My files tapped on the Source tab. */
	void connectAndTapMyFiles() throws Exception {
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		// Waits until the main screen's list exists, then scrolls it, since My files sits at the
		// end of the Source tab.
		until(15, "My files at the end of the Source tab", () -> host.top() instanceof MainScreen
				&& shows("Music Server") && host.view("list") != null && host.scroll("list").screen().contains(text(R.string.source_my_files)));
		host.tap(text(R.string.source_my_files));
	}

	@Test
	public void theDeviceBrowsesThePhonesMusicAndFetchesTheTrackPlayed() throws Exception {
		host.media().add("Anna Berg", "North", "Jazz", "Blue Hour");
		host.media().add("Anna Berg", "North", "Jazz", "Cold Light");
		// add returns the track's file path, relative to the working directory, as the byte
		// comparison below reads it.
		String data = host.media().add("Tom Reed", "Harbour", "Folk", "Long Road");
		connectAndTapMyFiles();
		host.answerPermission(true);
		String[] root = {text(R.string.mediaserver_all_tracks), text(R.string.mediaserver_albums),
				text(R.string.mediaserver_artists), text(R.string.mediaserver_genres)};
		until(15, "the phone's server listed on the Browse tab", () -> shows(root));

		host.tap(text(R.string.mediaserver_artists));
		until(10, "the phone's artists", () -> shows("Anna Berg", "Tom Reed"));
		host.tap("Tom Reed");
		until(10, "Tom Reed's track", () -> shows("Long Road"));
		host.tap("Long Road");
		Device device = standIn.devices.get(0);
		// fetchedStatus stays 0 until the device has fetched the track; then it must be 200 and
		// the bytes must equal the file's.
		until(10, "the device to fetch the track", () -> device.mediaServers.fetchedStatus != 0);
		assertEquals(200, device.mediaServers.fetchedStatus);
		assertArrayEquals(Files.readAllBytes(new File(new File(".").getAbsoluteFile(), data).toPath()),
				device.mediaServers.fetched);
	}

	@Test
	public void losingTheDeviceStopsTheHttpServer() throws Exception {
		host.media().add("Anna Berg", "North", "Jazz", "Blue Hour");
		connectAndTapMyFiles();
		host.answerPermission(true);
		until(15, "the phone's server listed on the Browse tab", () -> shows(text(R.string.mediaserver_all_tracks)));
		assertTrue(host.service(HttpServer.class) != null);

		standIn.stop(); // connection lost
		until(15, "the device list again", () -> host.top() instanceof DalnomexDiscoveryScreen);
		until(5, "the HTTP server stopped", () -> host.service(HttpServer.class) == null);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
	}

	@Test
	public void denyingTheStoragePermissionShowsWhyAndOpensNothingAndTheNextTapAsksAgain() throws Exception {
		host.media().add("Anna Berg", "North", "Jazz", "Blue Hour");
		connectAndTapMyFiles();
		host.answerPermission(false);
		until(5, "the denial dialog", () -> shows(text(R.string.play_my_files_permissions_denied_title)));
		// One more second lets anything started late show up before checking the device is still
		// in state 2 and no server is running.
		host.waitSeconds(1);
		assertEquals(2, standIn.devices.get(0).state);
		assertEquals(null, host.service(HttpServer.class));

		host.tap(text(R.string.message_ok)); // My files again: asked anew, not refused at once
		host.tap(text(R.string.source_my_files));
		// After the denial, a second tap must raise a new permission request and not show the
		// denial dialog straight away.
		assertFalse(host.screen(), host.permissionRequest() == null || shows(text(R.string.play_my_files_permissions_denied_title)));
		host.answerPermission(true);
		until(15, "the phone's server listed on the Browse tab", () -> shows(text(R.string.mediaserver_all_tracks)));
	}
}
