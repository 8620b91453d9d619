package com.dalnomex.audioserver;

import android.app.Activity;
import android.app.Fragment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnomex.standin.audioserver.AudioServerStandIn;
import com.mellelin.emas.DalnomexApplication;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.middleware.AAMPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 23 (issue 15): the app's own Joy Audio Server plug-in against the audio-server stand-in on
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
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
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

	@Test
	public void streamerConnectionFindsServerAndLoadsPlaylists() throws Exception {
		connectWithTwoPlaylists();
		assertTrue(connection.isConnected());
		assertEquals(server.uuid(), connection.getAudioServer().getUuid());
	}

	@Test
	public void addTrackToNewAndToExistingPlaylist() throws Exception {
		connectWithTwoPlaylists();
		// as the browse and play controllers do: add, then reload the playlist names
		connection.AddToPlaylistByMetadata("Jazz", "Quartet", "Studio", "Green", "");
		connection.GetPlaylists();
		connection.AddToPlaylistByMetadata(" Road trip ", "Band", "First", "Opening", "http://127.0.0.1/a.jpg");
		connection.GetPlaylists();
		poll(host, 5, () -> connection.GetCurrentPlaylists().size() == 3);
		assertEquals(Arrays.asList("Rock", "Jazz", "Road trip"), connection.GetCurrentPlaylists());
		Map<String, List<String>> titles = server.titles();
		assertEquals(Arrays.asList("Blue", "Green"), titles.get("Jazz"));
		assertEquals(Arrays.asList("Opening"), titles.get("Road trip"));
	}

	@Test
	public void renamePlaylist() throws Exception {
		connectWithTwoPlaylists();
		connection.RenamePlaylist("Jazz", "Evening ");
		connection.GetPlaylists();
		poll(host, 5, () -> connection.GetCurrentPlaylists().contains("Evening"));
		assertEquals(Arrays.asList("Rock", "Evening"), connection.GetCurrentPlaylists());
		assertEquals(Arrays.asList("Blue"), server.titles().get("Evening"));
	}

	@Test
	public void deletePlaylist() throws Exception {
		connectWithTwoPlaylists();
		connection.DeletePlaylist("Rock");
		connection.GetPlaylists();
		poll(host, 5, () -> connection.GetCurrentPlaylists().size() == 1);
		assertEquals(Arrays.asList("Jazz"), connection.GetCurrentPlaylists());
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

	/** The browse screen's add-to-playlist dialog lists the server's playlists; a blank name gives a toast and sends nothing. */
	@Test
	public void blankPlaylistNameIsRefused() throws Exception {
		connectWithTwoPlaylists();
		host.launch();
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.message_ok));
		host.top().finish(); // the splash: no streamer here
		host.settle();
		Activity main = host.activity(MainScreen.class);
		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
		main.getFragmentManager().executePendingTransactions();
		Fragment browse = main.getFragmentManager().findFragmentByTag("browse");
		// the browse context menu's item; the menu itself needs the streamer's browse rows
		browse.onContextItemSelected(new RoboMenuItem(R.id.audioserverAddToPlaylist) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		host.settle();
		host.find("Jazz");
		int requests = server.requestCount();
		host.type("audioserverPlaylistName", "   ");
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.audioserver_ButtonAdd));
		host.waitSeconds(0.5);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_playlist_name), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requestCount());
		assertEquals(Arrays.asList("Rock", "Jazz"), connection.GetCurrentPlaylists());
	}
}
