package com.mellelin.emas;

import com.dalnomex.standin.audioserver.AudioServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** From the app's start: the Joy Audio Server's playlists, with the device and the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AudioServerJobsTest extends StandInJobs {
	AudioServerStandIn server = new AudioServerStandIn(AudioServerStandIn.SEARCH_PORT);

	/** The server is on the network before the device starts and the app connects. */
	@Override
	@Before
	public void startAndConnect() throws Exception {
		server.addTrack("Rock", "Band", "First", "Closing", "");
		server.addTrack("Jazz", "Trio", "Live", "Blue", "");
		server.announce();
		server.listen();
		// Must be set before super.startAndConnect so the app's search reaches the server; it
		// begins with a comma to follow the other host:port entries.
		otherServers = ",127.0.0.1:" + AudioServerStandIn.SEARCH_PORT;
		super.startAndConnect();
	}

	@Override
	@After
	public void stopStandIn() {
		try {
			super.stopStandIn();
		} finally {
			server.stop();
		}
	}

	/** A row's context-menu item of the server's, at the end of the menu. */
	void serverMenu(String row, String item) {
		// The server's items are at the end of the row's menu, hence the scroll before the tap.
		host.longPress(row);
		host.scroll("select_dialog_listview");
		host.tap(item);
		host.waitSeconds(0.3);
	}

	/**
	 * The playlist dialog, once the app knows the server's playlists (it asks after each change): the
	 * dialog lists those known when it opens, so one opened before the answer is closed and opened again.
	 */
	void playlistDialogListing(Runnable open, String... playlists) {
		// A missing playlist closes the dialog with Back, reopens it and returns false so until
		// tries again; true comes only once every playlist and the dialog title are shown.
		until(5, "the server's playlists in the dialog", () -> {
			for (String p : playlists) {
				if (!shows("\"" + p + "\"")) {
					host.back();
					open.run();
					return false;
				}
			}
			return shows(text(R.string.audioserver_SelectPlaylistTitle));
		});
	}

	@Test
	public void addTracksToPlaylistsRenameAndRemoveThem() {
		browse("Music Server", AudioServerStandIn.FRIENDLY_NAME);
		host.tap(AudioServerStandIn.FRIENDLY_NAME);
		until(10, "the server's folders", () -> shows("\"All Tracks\""));
		host.tap("All Tracks");
		until(10, "the server's tracks", () -> shows("\"Opening\"") && shows("\"Blue\""));

		serverMenu("Opening", "Add to playlist");
		playlistDialogListing(() -> serverMenu("Opening", "Add to playlist"), "Rock", "Jazz");
		// Typing a new name and pressing Add creates the playlist on the server with this track.
		host.type("audioserverPlaylistName", "Road trip");
		host.tap(text(R.string.audioserver_ButtonAdd));
		until(5, "the new playlist on the server", () -> server.titles().containsKey("Road trip"));
		serverMenu("Blue", "Add to playlist");
		playlistDialogListing(() -> serverMenu("Blue", "Add to playlist"), "Road trip");
		host.tap("Road trip");
		until(5, "the track in that playlist", () -> server.titles().get("Road trip").size() == 2);
		assertEquals(Arrays.asList("Opening", "Blue"), server.titles().get("Road trip"));

		serverMenu("Closing", "Add to playlist");
		// The count taken before the blank name must be unchanged afterwards, so the name is
		// refused in the app with a toast and nothing reaches the server.
		int requests = server.requestCount();
		host.type("audioserverPlaylistName", "   ");
		host.tap(text(R.string.audioserver_ButtonAdd));
		host.waitSeconds(0.5);
		assertEquals(text(R.string.invalid_playlist_name), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requestCount());

		host.back();
		until(10, "the server's folders again", () -> shows("\"Playlists\"") && !shows("\"Opening\""));
		host.tap("Playlists");
		until(10, "the playlists", () -> shows("\"Rock\"") && shows("\"Jazz\"") && shows("\"Road trip\""));
		serverMenu("Jazz", "Rename playlist");
		host.type("audioserverNewPlaylistName", "Evening");
		host.tap(text(R.string.audioserver_ButtonRename));
		until(10, "the playlist renamed", () -> shows("\"Evening\"") && !shows("\"Jazz\""));
		serverMenu("Rock", "Remove playlist");
		until(10, "the playlist removed", () -> !shows("\"Rock\"") && shows("\"Evening\""));
		// Jazz renamed to Evening and Rock removed leave the server's keys in the order Evening,
		// Road trip.
		assertEquals(Arrays.asList("Evening", "Road trip"), new ArrayList<>(server.titles().keySet()));

		host.back();
		until(10, "the server's folders again", () -> shows("\"All Tracks\""));
		host.tap("All Tracks");
		until(10, "the server's tracks", () -> shows("\"Closing\""));
		host.tap("Closing");
		until(10, "the play tab with the track", () -> tab() == 2 && shows("Closing"));
		// The menu item appears some time after the play tab; host.menu throws an AssertionError
		// while it is missing, which is caught so until retries.
		until(5, "the add-to-playlist menu", () -> {
			try {
				host.menu("audioserverAddToPlaylist");
				return true;
			} catch (AssertionError noItemYet) {
				return false;
			}
		});
		playlistDialogListing(() -> host.menu("audioserverAddToPlaylist"), "Evening", "Road trip");
		host.tap("Evening");
		until(5, "the playing track in the playlist", () -> server.titles().get("Evening").size() == 2);
		// Evening was Jazz, holding Blue, so adding the playing track Closing gives Blue, Closing.
		assertEquals(Arrays.asList("Blue", "Closing"), server.titles().get("Evening"));
	}
}
