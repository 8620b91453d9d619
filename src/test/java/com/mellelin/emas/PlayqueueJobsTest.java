package com.mellelin.emas;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.dalnomex.standin.device.Item;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.SelectPlayqueueScreen;
import com.mellelin.emaslib.middleware.AAMPlayqueueStore;
import com.mellelin.emaslib.netapi.AANAddFavItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the app's start against the device stand-in: play queues kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PlayqueueJobsTest {
	DeviceStandIn standIn;
	Device device;
	AppHost host = new AppHost();

	@Before
	public void startDevice() throws Exception {
		int searchPort;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
	}

	/** The app goes to the background and leaves the device, so nothing reconnects after the test. */
	@After
	public void stopDevice() {
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 500;
		try {
			host.home();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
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

	boolean shows(String text) {
		return host.screen().contains(text);
	}

	/** The device's queue holds its tracks and these, then the app connects from its first start. */
	void connectWithQueue(String... titles) {
		for (String title : titles) {
			device.lists.playQueue().add(Item.track(title, "Trio", "Live"));
		}
		int count = device.lists.playQueue().children.size();
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen with the play queue", () -> host.top() instanceof MainScreen && shows("\"Play Queue\"")
				&& EmasApplication.getMiddleware().getSources().getPlayqueueSource().getItemCount() == count);
	}

	/** The stored queue's titles and stream URLs, read back as the app reads its files. */
	static List<String> stored(String name) {
		List<String> tracks = new ArrayList<>();
		for (AANAddFavItemInfo t : new AAMPlayqueueStore(RuntimeEnvironment.getApplication()).load(name)) {
			tracks.add(t.getTitle() + " " + t.getStreamURL());
		}
		return tracks;
	}

	List<String> deviceQueue() {
		List<String> tracks = new ArrayList<>();
		synchronized (device) {
			for (Item e : device.lists.playQueue().children) {
				tracks.add(e.title + " " + e.streamUrl);
			}
		}
		return tracks;
	}

	/** Source tab: long-press the play queue, Save, new queue, a name. */
	void storeAs(String name) {
		host.longPress("Play Queue");
		host.tap(text(R.string.playqueue_save, "Play Queue"));
		until(5, "the queue list to save in", () -> host.top() instanceof SelectPlayqueueScreen);
		host.tap(text(R.string.select_playqueue_new_queue, "Play Queue"));
		host.waitSeconds(0.3); // the keyboard comes up
		host.type("editText", name);
		host.tap(text(R.string.dialog_ok));
	}

	@Test
	public void storeTheDevicesQueueUnderANameOnThePhone() {
		connectWithQueue("Blue");
		storeAs("Evening");
		until(10, "the stored queue", () -> stored("Evening").size() == 3);
		assertEquals(deviceQueue(), stored("Evening"));
		assertEquals(Arrays.asList("Evening"), Arrays.asList(
				EmasApplication.getMiddleware().getSources().getPlayqueueSource().getStoredPlayqueues()));
	}

	/** A queue the phone kept from before (as the app writes it). */
	static void kept(String name, String... titles) {
		List<AANAddFavItemInfo> tracks = new ArrayList<>();
		for (String title : titles) {
			AANAddFavItemInfo t = new AANAddFavItemInfo();
			t.setTitle(title);
			t.setArtist("Quartet");
			t.setStreamURL("http://127.0.0.1:8200/" + title + ".flac");
			tracks.add(t);
		}
		new AAMPlayqueueStore(RuntimeEnvironment.getApplication()).save(name, tracks);
	}

	@Test
	public void loadAStoredQueueIntoTheDevicesQueueThenPlayIt() {
		kept("Weekend", "One", "Two", "Three");
		connectWithQueue();
		host.longPress("Play Queue");
		host.tap(text(R.string.playqueue_load, "Play Queue"));
		host.tap(text(R.string.message_no)); // the current queue is not saved first
		until(5, "the stored queues", () -> host.top() instanceof SelectPlayqueueScreen);
		host.tap("Weekend");
		until(10, "the loaded queue", () -> deviceQueue().size() == 3 && host.top() instanceof MainScreen && !shows("-- dialog"));
		assertEquals(stored("Weekend"), deviceQueue());

		host.tap("Play Queue"); // the queue on the Browse tab
		until(10, "the loaded queue's rows", () -> shows("\"Two\""));
		host.tap("Two");
		until(10, "the device to play the second entry", () -> device.lists.queuePlayIndex == 2);
	}

	@Test
	public void renameAndDeleteStoredQueues() {
		kept("Morning", "One");
		kept("Night", "Two", "Three");
		connectWithQueue();
		host.longPress("Play Queue");
		host.tap(text(R.string.playqueue_load, "Play Queue"));
		host.tap(text(R.string.message_no));
		until(5, "the stored queues", () -> host.top() instanceof SelectPlayqueueScreen);

		host.longPress("Morning");
		host.tap(text(R.string.select_playqueue_rename, "Play Queue"));
		host.waitSeconds(0.3); // the keyboard comes up
		host.type("editText", "Sunrise");
		host.tap(text(R.string.dialog_ok));
		assertTrue(host.screen(), shows("\"Sunrise\"") && !shows("\"Morning\""));
		assertEquals(Arrays.asList("One " + "http://127.0.0.1:8200/One.flac"), stored("Sunrise"));

		host.longPress("Night");
		host.tap(text(R.string.select_playqueue_delete, "Play Queue"));
		host.tap(text(R.string.dialog_ok));
		assertEquals(Arrays.asList("Sunrise"), Arrays.asList(
				EmasApplication.getMiddleware().getSources().getPlayqueueSource().getStoredPlayqueues()));
		assertTrue(host.screen(), !shows("\"Night\""));
		host.back();
	}

	List<String> storedNames() {
		return Arrays.asList(EmasApplication.getMiddleware().getSources().getPlayqueueSource().getStoredPlayqueues());
	}

	/** validatePlaqueueName: a name of spaces and | \\ ? * < " : > / is no name; nothing is stored or renamed. */
	@Test
	public void namesThatValidateToNothingStoreAndRenameNothing() {
		kept("Morning", "One");
		connectWithQueue();
		storeAs("  ///  ");
		host.waitSeconds(1);
		assertEquals(Arrays.asList("Morning"), storedNames());

		host.longPress("Play Queue");
		host.tap(text(R.string.playqueue_load, "Play Queue"));
		host.tap(text(R.string.message_no));
		host.longPress("Morning");
		host.tap(text(R.string.select_playqueue_rename, "Play Queue"));
		host.waitSeconds(0.3);
		host.type("editText", "???");
		host.tap(text(R.string.dialog_ok));
		assertEquals(Arrays.asList("Morning"), storedNames());
		assertTrue(host.screen(), shows("\"Morning\""));
		host.back();
	}

	/** An existing name asks first: Back gives the store up, No brings the name back to edit, Yes overwrites with the device's queue. */
	@Test
	public void storingUnderAnExistingNameAsksBeforeOverwriting() {
		kept("Evening", "Old");
		List<String> old = stored("Evening");
		connectWithQueue();
		storeAs("Evening");
		host.back();
		assertTrue(host.screen(), !shows("-- dialog"));
		assertEquals(old, stored("Evening"));
		storeAs("Evening");
		assertTrue(host.screen(), shows(text(R.string.overwrite_queue_msg, "Play Queue")));
		host.tap(text(R.string.message_no));
		host.waitSeconds(0.3);
		assertEquals("Evening", ((android.widget.EditText) host.find("editText")).getText().toString());
		host.tap(text(R.string.dialog_ok));
		host.tap(text(R.string.message_yes));
		until(10, "the overwritten queue", () -> stored("Evening").size() == 2);
		assertEquals(deviceQueue(), stored("Evening"));
		assertEquals(Arrays.asList("Evening"), storedNames());
	}

	/** Save and Clear need entries in the device's queue, Load a stored queue: with neither there is no menu. */
	@Test
	public void anEmptyQueueAndNoStoredQueueOfferNoQueueMenu() {
		device.lists.playQueue().children.clear();
		connectWithQueue();
		host.longPress("Play Queue");
		assertTrue(host.screen(), !shows("-- dialog"));
	}
}
