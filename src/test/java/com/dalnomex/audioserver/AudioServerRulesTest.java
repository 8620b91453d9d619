package com.dalnomex.audioserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalnomex.standin.audioserver.AudioServerStandIn;
import com.mellelin.emas.DalnomexApplication;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static com.dalnomex.audioserver.AudioServerPlaylistsTest.poll;
import static com.dalnomex.audioserver.AudioServerPlaylistsTest.streamerConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the playlist jobs rest on: which server is taken, replies and errors, reconnecting. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "")
public class AudioServerRulesTest {
	static { System.setProperty("robolectric.logging", "stdout"); }
	static final int OTHERS_PORT = 1902;

	/**
	 * A fresh one per test instance; closedConnectionIsMadeAgainOnNextStreamerConnection swaps in
	 * a new one, so tearDown stops whichever is current.
	 */
	AudioServerStandIn server = new AudioServerStandIn(AudioServerPlaylistsTest.SEARCH_PORT);
	/**
	 * Set only by discoveryTakesOnlyTheJoyAudioServer and null in every other test, hence the null
	 * check in tearDown.
	 */
	UpnpService others;
	AppHost host = new AppHost();
	JoyAudioServerPlugin plugin;
	AudioServerConnection connection;

	@Before
	public void setUp() {
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY,
				"127.0.0.1:" + AudioServerPlaylistsTest.SEARCH_PORT + ",127.0.0.1:" + OTHERS_PORT);
		// Lets binding to AndroidUpnpServiceImpl reach a service inside the test host, which
		// discovery and this class's own binding both depend on.
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		// The plugin and its connection are taken once per test and used for every call and
		// assertion below.
		plugin = EmasApplication.getMiddleware().getPlugin(DalnomexApplication.AUDIO_SERVER_PLUGIN, JoyAudioServerPlugin.class);
		connection = plugin.getServerConnection();
	}

	@After
	public void tearDown() throws Exception {
		// The streamer is disconnected before the server stops, so the plugin's connection is
		// ended from the app side first.
		streamerConnected(plugin, false);
		server.stop();
		if (others != null) {
			others.shutdown();
		}
		System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
	}

	/**
	 * A MediaServer:1 device with no services, named "Other " plus the uuid; callers vary only the
	 * maker or the model.
	 */
	private static LocalDevice mediaServer(String uuid, String manufacturer, String model) throws Exception {
		return new LocalDevice(new DeviceIdentity(UDN.valueOf("uuid:" + uuid)), new UDADeviceType("MediaServer", 1),
				new DeviceDetails("Other " + uuid, new ManufacturerDetails(manufacturer), new ModelDetails(model)),
				new LocalService[0]);
	}

	/** What an earlier discovery leaves in the preferences. */
	private void storeServer() {
		// commit() writes synchronously, so the stored IP and UUID are in place before the
		// streamer connection makes the plugin read them.
		RuntimeEnvironment.getApplication().getSharedPreferences(AudioServerDiscovery.PREFS_NAME_SERVER, Context.MODE_PRIVATE)
				.edit().putString(AudioServerDiscovery.PREF_IP, "127.0.0.1").putString(AudioServerDiscovery.PREF_UUID, server.uuid())
				.commit();
	}

	/** Media servers of another maker or model are not taken; the Dalnomex Joy Audio Server is. */
	@Test
	public void discoveryTakesOnlyTheJoyAudioServer() throws Exception {
		// This second service answers the search on OTHERS_PORT with the two devices that must be
		// rejected.
		others = new UpnpServiceImpl(new LoopbackUpnpServiceConfiguration(OTHERS_PORT));
		others.startup();
		// Each device differs from the accepted server in one field only: this one has another
		// maker with the expected model, the next the expected maker with another model.
		others.getRegistry().addDevice(mediaServer("other-maker", "Other", "Dalnomex Joy Audio Server"));
		others.getRegistry().addDevice(mediaServer("other-model", "Dalnomex", "Other Server"));
		// A one-element array lets the anonymous ServiceConnection pass the binder out of its
		// callback.
		AndroidUpnpService[] app = new AndroidUpnpService[1];
		Context context = RuntimeEnvironment.getApplication();
		// The test binds AndroidUpnpServiceImpl itself only to read the registry and see when both
		// other devices have been found.
		context.bindService(new Intent(context, AndroidUpnpServiceImpl.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				app[0] = (AndroidUpnpService) service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);

		plugin.getDiscovery().startDiscovery();
		// Both rejected devices seen, plus half a second, gives discovery time to take one;
		// getDiscoveredServer staying null shows it took neither.
		poll(host, 10, () -> app[0] != null && app[0].getRegistry().getRemoteDevices().size() == 2);
		host.waitSeconds(0.5);
		assertNull(plugin.getDiscovery().getDiscoveredServer());

		server.announce();
		plugin.getDiscovery().stopDiscovery();
		plugin.getDiscovery().startDiscovery();
		poll(host, 10, () -> plugin.getDiscovery().getDiscoveredServer() != null);
		assertEquals(server.uuid(), plugin.getDiscovery().getDiscoveredServer().getUuid());
		assertEquals("127.0.0.1", plugin.getDiscovery().getDiscoveredServer().getIp());
	}

	/** An error reply completes the call like a result; the cached playlists stay. */
	@Test
	public void errorReplyCompletesCallAndKeepsPlaylists() throws Exception {
		// One playlist, "Rock", holding the single title "Opening".
		server.addTrack("Rock", "Band", "First", "Opening", "");
		server.announce();
		server.listen();
		streamerConnected(plugin, true);
		// The connection must have cached the playlist before calls are sent, so the later
		// comparison starts from a known list.
		poll(host, 15, () -> connection.GetCurrentPlaylists().size() == 1);
		int[] done = { -1 };
		// Records the id of the last completed call; each wait compares it with the id the call
		// returned.
		connection.setMethodCompleteListener(id -> done[0] = id);
		// Deleting a playlist that does not exist gets an error reply; the wait passes only if
		// that reply completes the call under its id.
		int delete = connection.DeletePlaylist("Nothing");
		poll(host, 5, () -> done[0] == delete);
		// A whitespace-only new name also gets an error reply, completing the call just the same.
		int rename = connection.RenamePlaylist("Rock", "  ");
		poll(host, 5, () -> done[0] == rename);
		// After both errors the cached list and the server's own titles are unchanged.
		assertEquals(Collections.singletonList("Rock"), connection.GetCurrentPlaylists());
		assertEquals(Collections.singletonList("Opening"), server.titles().get("Rock"));
	}

	/** A server stored by an earlier discovery is connected at once, with no search. */
	@Test
	public void storedServerIsConnectedWithoutSearch() throws Exception {
		// The server is stored but never announced, so a search cannot find it; a connection here
		// can only come from the stored IP and UUID.
		storeServer();
		server.addTrack("Night", "Band", "First", "Opening", "");
		server.listen();
		streamerConnected(plugin, true);
		poll(host, 10, () -> connection.GetCurrentPlaylists().size() == 1);
		// The connected server is the one stored.
		assertEquals(server.uuid(), connection.getAudioServer().getUuid());
	}

	/** A failed connect to the stored server searches again, and connects to the server found. */
	@Test
	public void failedConnectSearchesAgain() throws Exception {
		// Stored and announced but not yet listening, so the connect to the stored server fails
		// and a search must follow.
		storeServer();
		server.addTrack("Rock", "Band", "First", "Opening", "");
		server.announce();
		streamerConnected(plugin, true);
		// the failed connect binds the UPnP service for a new search; the main looper has not run it yet
		long end = System.currentTimeMillis() + 20000;
		// Checks the Robolectric application shadow every 20 ms of wall time, for up to 20
		// seconds, until it records a bound service connection.
		while (shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
			assertTrue("no new search", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// The failed connect leaves the connection down.
		assertFalse(connection.isConnected());
		// Listening starts only now, so the connect after the new search is the one that succeeds.
		server.listen();
		poll(host, 10, () -> connection.GetCurrentPlaylists().size() == 1);
	}

	/** A reconnect that fails after an earlier connection is told as a failure, like a first one. */
	@Test
	public void failedReconnectIsToldAsFailure() throws Exception {
		// Stored without an announce, so once the server stops no search can find it again and the
		// reconnect must fail.
		storeServer();
		server.addTrack("Rock", "Band", "First", "Opening", "");
		server.listen();
		streamerConnected(plugin, true);
		poll(host, 10, () -> connection.GetCurrentPlaylists().size() == 1);
		server.stop();
		poll(host, 5, () -> !connection.isConnected());
		boolean[] failed = { false };
		// Set only after the first connection succeeded, so only the failed reconnect can set the
		// flag.
		connection.setConnectionFailedListener(() -> failed[0] = true);
		// connect() is called directly, without a new streamer connection.
		connection.connect();
		poll(host, 5, () -> failed[0]);
		assertFalse(connection.isConnected());
	}

	/** The server closing the connection ends it; the next streamer connection connects again. */
	@Test
	public void closedConnectionIsMadeAgainOnNextStreamerConnection() throws Exception {
		// Announced and listening, so the first connection goes through a search.
		server.addTrack("Rock", "Band", "First", "Opening", "");
		server.announce();
		server.listen();
		streamerConnected(plugin, true);
		poll(host, 15, () -> connection.GetCurrentPlaylists().size() == 1);
		server.stop();
		poll(host, 5, () -> !connection.isConnected());

		streamerConnected(plugin, false);
		server = new AudioServerStandIn(AudioServerPlaylistsTest.SEARCH_PORT);
		server.addTrack("Night", "Band", "First", "Opening", "");
		server.addTrack("Day", "Band", "First", "Closing", "");
		server.listen();
		streamerConnected(plugin, true);
		poll(host, 10, () -> connection.GetCurrentPlaylists().size() == 2);
		// Two playlists in the order Night, Day, where the old server had only Rock, so the list
		// comes from the new server.
		assertEquals(Arrays.asList("Night", "Day"), connection.GetCurrentPlaylists());
	}
}
