package com.dalnomex.audioserver;

import android.widget.TextView;

import com.dalnomex.standin.audioserver.AudioServerStandIn;
import com.mellelin.emas.DalnomexApplication;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emaslib.middleware.AAMPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the app's own Joy Audio Server plug-in that the job test
 * (com.mellelin.emas.AudioServerJobsTest) does not reach, against the audio-server stand-in on
 * 127.0.0.1. The streamer connection is told to the plug-in as AAMMain's NetAPI handler tells it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServerPlaylistsTest {
	static final int SEARCH_PORT = 1901;

	AudioServerStandIn server;
	AppHost host;
	JoyAudioServerPlugin plugin;
	AudioServerConnection connection;

	@Before
	public void setUp() throws Exception {
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:1900,127.0.0.1:" + SEARCH_PORT);
		server = new AudioServerStandIn(SEARCH_PORT);
		host = new AppHost();
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		plugin = EmasApplication.getMiddleware().getPlugin(DalnomexApplication.AUDIO_SERVER_PLUGIN, JoyAudioServerPlugin.class);
		connection = plugin.getServerConnection();
	}

	@After
	public void tearDown() throws Exception {
		streamerConnected(plugin, false);
		server.stop();
		System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
	}

	/** What AAMMain's NetAPI handler does for each plug-in on connected() / disconnected(). */
	static void streamerConnected(AAMPlugin plugin, boolean connected) throws Exception {
		Method m = AAMPlugin.class.getDeclaredMethod("setStreamerConnected", boolean.class);
		m.setAccessible(true);
		m.invoke(plugin, connected);
	}

	static void poll(AppHost host, double seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 4000); // 4 times: a shared machine is often that much slower
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.waitSeconds(0.1);
		}
	}

	/** Starts the server with playlists Rock (2 tracks) and Jazz (1), connects, waits for the list. */
	void connectWithTwoPlaylists() throws Exception {
		server.addTrack("Rock", "Band", "First", "Opening", "http://127.0.0.1/a.jpg");
		server.addTrack("Rock", "Band", "First", "Closing", "http://127.0.0.1/a.jpg");
		server.addTrack("Jazz", "Trio", "Live", "Blue", "");
		server.announce();
		server.listen();
		streamerConnected(plugin, true);
		poll(host, 15, () -> connection.GetCurrentPlaylists().size() == 2);
		assertEquals(Arrays.asList("Rock", "Jazz"), connection.GetCurrentPlaylists());
	}

	@Test
	public void deviceListShowsFoundServer() throws Exception {
		server.announce();
		host.launch();
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.message_ok));
		poll(host, 15, () -> host.activity(DalnomexDiscoveryScreen.class) != null);
		TextView status = host.activity(DalnomexDiscoveryScreen.class).findViewById(R.id.ServerStatus);
		poll(host, 15, () -> status.getText().length() > 0);
		assertEquals(AudioServerStandIn.FRIENDLY_NAME + " (127.0.0.1)", status.getText().toString());
	}

	/** The plug-in sends a new playlist's name and a new name trimmed. */
	@Test
	public void playlistNamesAreSentTrimmed() throws Exception {
		connectWithTwoPlaylists();
		connection.AddToPlaylistByMetadata(" Road trip ", "Band", "First", "Opening", "http://127.0.0.1/a.jpg");
		connection.RenamePlaylist("Jazz", "Evening ");
		connection.GetPlaylists();
		poll(host, 5, () -> connection.GetCurrentPlaylists().size() == 3);
		assertEquals(Arrays.asList("Rock", "Evening", "Road trip"), connection.GetCurrentPlaylists());
		assertEquals(Arrays.asList("Opening"), server.titles().get("Road trip"));
	}

	/** A double quote in a playlist name or title reaches the server as typed. */
	@Test
	public void quotesInNamesReachTheServer() throws Exception {
		connectWithTwoPlaylists();
		connection.AddToPlaylistByMetadata("12\" Mixes", "Band", "First", "The \"Long\" One", "");
		connection.GetPlaylists();
		poll(host, 5, () -> connection.GetCurrentPlaylists().size() == 3);
		assertEquals(Arrays.asList("The \"Long\" One"), server.titles().get("12\" Mixes"));
	}

	@Test
	public void moveAndRemovePlaylistEntries() throws Exception {
		connectWithTwoPlaylists();
		server.addTrack("Rock", "Band", "Second", "Encore", "");
		int[] done = { -1 };
		connection.setMethodCompleteListener(id -> done[0] = Math.max(done[0], id));
		connection.MovePlaylistItem("Rock", 2, 0);
		int last = connection.RemovePlaylistItemAt("Rock", 1);
		poll(host, 5, () -> done[0] >= last);
		assertEquals(Arrays.asList("Encore", "Closing"), server.titles().get("Rock"));
	}
}
