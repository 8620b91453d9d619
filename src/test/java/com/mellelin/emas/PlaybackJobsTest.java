package com.mellelin.emas;

import android.Manifest;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.dalnomex.standin.device.Playback;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emaslib.mediaserver.HttpServer;
import com.mellelin.emaslib.middleware.setting.AAMSettingVolumeControl;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.DalnomexPlayAuxInputScreen;
import com.mellelin.emas.view.DalnomexPlayBluetoothScreen;
import com.mellelin.emas.view.DalnomexPlayCDScreen;
import com.mellelin.emas.view.DalnomexPlayDABScreen;
import com.mellelin.emas.view.DalnomexPlayFMScreen;
import com.mellelin.emas.view.DalnomexPlaySeDMPScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.PlayEmptyScreen;
import com.mellelin.emas.view.PlayMessageScreen;
import com.mellelin.emas.view.PlaySeDMPScreen;
import com.mellelin.emas.view.TrackInfoScreen;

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
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start against the device stand-in: play screens, volume, add what plays, track info. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
	int searchPort;
	DeviceStandIn standIn;
	Device device;
	AppHost host = new AppHost();

	@Before
	public void startStandIn() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
	}

	@After
	public void stopStandIn() {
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

	/** Retries the condition until it holds, for up to 4 times the seconds given: a shared machine is often that much slower. */
	void until(double seconds, String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + (long) (seconds * 4000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	boolean shows(String text) {
		// Matches the text in quotes, so "FM" matches only a view showing exactly FM.
		return host.screen().contains("\"" + text + "\"");
	}

	/** The text of a shown label; null while it is not shown. */
	String label(String id) {
		return host.view(id) instanceof TextView t ? t.getText().toString() : null;
	}

	Fragment playView() {
		// The play fragment is looked up by its "play" tag, and only while the main screen is on
		// top; otherwise this gives null.
		return host.top() instanceof MainScreen ? host.top().getFragmentManager().findFragmentByTag("play") : null;
	}

	Playback playback(String source) {
		// Finds the source by its default name and returns the playback kept under its handle; an
		// unknown name fails the test with that name.
		for (Device.Source s : device.sources) {
			if (s.defaultName.equals(source)) {
				return device.playback.get(s.handle);
			}
		}
		throw new AssertionError(source);
	}

	/** First start, the device list, a tap on the device: the main screen with its sources. */
	void connect() {
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen with the sources", () -> host.top() instanceof MainScreen && shows("Music Server")
				&& shows("FM") && !host.screen().contains("-- dialog"));
	}

	void playsAtTheDevice(String source, Class<?> view, String... texts) throws Exception {
		// The device starts the source itself, so the app must switch its play view with no tap;
		// all given texts and the view type must hold at once, and with no texts only the view
		// type counts.
		device.playFromRemote(source);
		until(10, source + " on its play view", () -> {
			for (String t : texts) {
				if (!shows(t)) {
					return false;
				}
			}
			return view.isInstance(playView());
		});
	}

	/** A finger lets go of a button it held. */
	void release(String id) {
		// Sends the release straight to the view, ending a long press, then lets the main looper
		// run it.
		host.find(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		host.settle();
	}

	@Test
	public void playScreensShowWhatPlaysAndTheTransportChangesItOnTheDevice() throws Exception {
		connect();
		host.tap("FM");
		until(10, "the FM play view", () -> playView() instanceof DalnomexPlayFMScreen && shows("RADIO 1")
				&& shows("News at noon") && shows("87.6 MHz"));
		// A second's pause before Next, after the station has shown.
		host.waitSeconds(1);
		host.tap("btnNext");
		until(5, "the next station", () -> shows("CLASSIC") && shows("Bach: Cello Suite No. 1") && shows("98.4 MHz"));

		playsAtTheDevice("Music Server", DalnomexPlaySeDMPScreen.class, "So What", "Miles Davis", "Kind of Blue", "09:22");
		// Zero-padded mm:ss strings sort like times, so comparing to "00:02" checks that at least
		// 2 s have played.
		until(5, "the play time to advance", () -> label("currentDurationLabel") != null && label("currentDurationLabel").compareTo("00:02") >= 0);
		host.tap("btnPlay");
		until(5, "the device to pause", () -> playback("Music Server").state == 3);
		// The label must match the device's time formatted the same way, so pausing also syncs the
		// shown time.
		until(5, "the device's time shown", () -> PlaySeDMPScreen.formatPlayTime(playback("Music Server").time).equals(label("currentDurationLabel")));
		String paused = label("currentDurationLabel");
		host.waitSeconds(1.5);
		assertEquals("the time stands while paused", paused, label("currentDurationLabel"));
		host.tap("btnNext");
		// Next resets the shown time to 00:00 on the new track.
		until(5, "the next track", () -> shows("Blue in Green") && "00:00".equals(label("currentDurationLabel")));
		host.menu("repeat");
		host.menu("shuffle");
		// One tap each on repeat and shuffle must leave both at 2 on the device.
		until(5, "repeat one and shuffle on the device", () -> playback("Music Server").repeat == 2
				&& playback("Music Server").random == 2);

		// harmless mistake: hold Next to seek on a source without seek; nothing moves, Next works after
		host.longPress("btnNext");
		host.waitSeconds(2.5);
		release("btnNext");
		// No seek reached the device, and the shown time has not jumped: the hold and release took
		// about 3 s.
		assertEquals(0, playback("Music Server").seekDirection);
		assertTrue(label("currentDurationLabel").compareTo("00:04") <= 0);
		host.waitSeconds(0.5);
		host.tap("btnPrev");
		until(5, "the track before", () -> shows("So What"));
	}

	@Test
	public void volumeRowAndVolumeKeysSetTheDeviceVolumeUpToTheAppLimit() throws Exception {
		// The device's volume setting limits the app to 30.
		device.settings.put(Device.key(device.handleOf(566), 1062), new byte[] {1, 0, 30}); // limited to 30
		connect();
		playsAtTheDevice("FM", DalnomexPlayFMScreen.class, "RADIO 1");
		host.tap("btnVolumePlus");
		// One tap on + raises the device's volume by one step, to 21.
		until(5, "volume 21", () -> device.volume == 21);
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		// the next key counts from the volume the app has heard back
		until(5, "volume 22 on the device and in the app", () -> device.volume == 22
				&& host.view("volumeBar") instanceof SeekBar bar && bar.getProgress() == 22);
		host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// Volume down counts from the heard-back 22 and gives 21.
		until(5, "volume 21 again", () -> device.volume == 21);
		host.longPress("btnVolumeMinus");
		// Holding − mutes rather than stepping down, and an unmute button appears.
		until(5, "mute and the unmute button", () -> device.mute && host.view("btnMute") != null);
		host.tap("btnMute");
		until(5, "unmute", () -> !device.mute);

		// harmless mistake: drag the slider past the app's limit; the device gets the limit, the slider snaps back
		host.slide("volumeBar", 55);
		until(5, "volume at the limit", () -> device.volume == 30);
		until(5, "the slider at the limit", () -> host.view("volumeBar") instanceof SeekBar bar && bar.getProgress() == 30);
		// At the limit, another volume-up key leaves the device at 30.
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		host.waitSeconds(1);
		assertEquals(30, device.volume);
	}

	/** A volume set and set back before the device answers ends at the value set last. */
	@Test
	public void aVolumeSetBackBeforeTheDeviceAnswersEndsAtTheValueSetLast() throws Exception {
		connect();
		playsAtTheDevice("FM", DalnomexPlayFMScreen.class, "RADIO 1");
		AAMSettingVolumeControl volume = EmasApplication.getMiddleware().getSettings().getVolumeControl();
		// Two sets with no wait between them: the first may still be in flight when the second is
		// made.
		volume.setVolume(40);
		volume.setVolume(20);
		// Only when the device, the app and the running flag all settle on 20 did the second set
		// win.
		until(5, "volume 20 on the device and in the app", () -> device.volume == 20 && volume.getVolume() == 20
				&& !volume.isSetVolumeRunning());
	}

	@Test
	public void whatPlaysIsAddedToThePlayQueueButNotWhilePlayingFromIt() throws Exception {
		// The queue is emptied first, so the counts below start at zero.
		device.lists.playQueue().children.clear();
		connect();
		playsAtTheDevice("Music Server", DalnomexPlaySeDMPScreen.class, "So What");
		// menu fails with an AssertionError while the entry is not yet in the menu, so the call is
		// retried until it works.
		until(5, "the queue's add entries", () -> {
			try {
				host.menu("playqueueAdd");
				return true;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		until(5, "the track in the queue", () -> playback("Play Queue").tracks.size() == 1);
		host.tap("btnNext");
		until(5, "the next track", () -> shows("Blue in Green"));
		// Adds the current track and plays it: the queue now holds two tracks and must play index
		// 1, the second one, in state 2.
		host.menu("playqueueAddAndPlay");
		until(10, "the queue playing its second entry", () -> playback("Play Queue").state == 2
				&& playback("Play Queue").track == 1 && shows("Blue in Green"));
		assertEquals("So What", playback("Play Queue").tracks.get(0).title);

		// harmless mistake: the menu while a queue entry plays offers no adding to the queue
		until(5, "the queue's entry number", () -> shows("Play Queue: 2 of 2"));
		try {
			host.menu("playqueueAdd");
			fail("add to the queue offered while playing from it");
		} catch (AssertionError expected) {
			// The queue still holds two tracks.
			assertEquals(2, playback("Play Queue").tracks.size());
		}
	}

	@Test
	public void trackInfoListsWhatPlaysAndClosesWhenPlayEnds() throws Exception {
		connect();
		playsAtTheDevice("Music Server", DalnomexPlaySeDMPScreen.class, "So What");
		host.tap("btnInfo");
		until(5, "the track info", () -> host.top() instanceof TrackInfoScreen && shows("So What")
				&& shows("Miles Davis") && shows("Kind of Blue"));
		// A long press on the artist must open no menu or dialog over track info.
		host.longPress("Miles Davis"); // no search menu
		assertTrue(host.top() instanceof TrackInfoScreen);
		assertTrue(!host.screen().contains("-- dialog"));
		// The device leaving playback closes track info.
		device.setState(2);
		until(5, "the track info to close", () -> !(host.activity(TrackInfoScreen.class) instanceof TrackInfoScreen));
	}

	@Test
	public void httpServerNotificationOpensTheMainScreen() throws Exception {
		// With the audio permission granted before connecting, the app's music server starts and
		// posts its notification.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
		connect();
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		until(5, "the server's notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_music_server_message),
				shadowOf(n).getContentText().toString());
		// Home first, so sending the notification's intent brings the app back.
		host.home();
		n.contentIntent.send();
		host.settle();
		assertTrue(host.top() instanceof MainScreen);
		// Connection state 4 with the sources shown is what the test takes as the app back in
		// charge.
		until(15, "the app back as master", () -> EmasApplication.getMiddleware().getDeviceConnection().getConnectionState() == 4
				&& shows("Music Server"));
	}

	/** PlayTypeController: each source type gets its screen. */
	@Test
	public void eachSourceTypeGetsItsPlayScreen() throws Exception {
		connect();
		playsAtTheDevice("DAB", DalnomexPlayDABScreen.class, "City DAB", "Traffic on the ring road");
		playsAtTheDevice("CD", DalnomexPlayCDScreen.class, "Studio Orchestra", "Evening Concert", "Prelude", "01:35", "Track 1");
		playsAtTheDevice("Aux In", DalnomexPlayAuxInputScreen.class);
		playsAtTheDevice("Bluetooth", DalnomexPlayBluetoothScreen.class, "Anna's phone");
		playsAtTheDevice("Internet Radio", DalnomexPlaySeDMPScreen.class, "Morning Jazz", "320 kbit/s");
		// A stream with no length hides its play button entirely (GONE).
		assertEquals("a stream without length has no play button", View.GONE, host.find("btnNext").getRootView()
				.findViewById(R.id.btnPlay).getVisibility());
	}

	/** PlayTypeController: nothing playing gives the empty play screen, the device in its own settings menu the message. */
	@Test
	public void thePlayTabShowsEmptyWithoutASourceAndTheMessageWhileTheDeviceIsInItsSettings() throws Exception {
		connect();
		// Tab index 2 is the play tab; with nothing playing it shows the empty screen.
		host.tab(2);
		until(5, "the empty play view", () -> playView() instanceof PlayEmptyScreen
				&& shows(RuntimeEnvironment.getApplication().getString(R.string.play_empty)));
		device.localSettings(true);
		// The app's state 11 is the one it enters while the device shows its own settings menu.
		until(5, "the app to see the device's settings menu", () -> EmasApplication.getMiddleware().getCurrentState() == 11);
		// Going to the Source tab and back rebuilds the play view, which then shows the message.
		host.tab(0);
		host.tab(2);
		until(5, "the message", () -> playView() instanceof PlayMessageScreen
				&& shows(RuntimeEnvironment.getApplication().getString(R.string.host_in_local_settings1)));
		device.localSettings(false);
		// When the device leaves its settings, the app returns to the Source tab on its own.
		until(5, "the Source tab again", () -> host.top().getActionBar().getSelectedNavigationIndex() == 0);
	}

	/** Seek: by holding Next/Prev only where the source has audio seek (CD), by the seek bar only with a track length. */
	@Test
	public void seekOnlyWhereTheSourceSeeksAndWithinTheTrack() throws Exception {
		connect();
		playsAtTheDevice("CD", DalnomexPlayCDScreen.class, "Prelude");
		host.longPress("btnNext");
		// Holding Next on a CD seeks forward on the device, shown by direction 1 and at least 5 s
		// played.
		until(5, "the device to seek forward", () -> playback("CD").seekDirection == 1 && playback("CD").time >= 5);
		release("btnNext");
		until(5, "the seek to stop", () -> playback("CD").seekDirection == 0);

		playsAtTheDevice("Music Server", DalnomexPlaySeDMPScreen.class, "So What");
		// "09:22" shown above is 9 × 60 + 22 = 562 s, so 600 is past the end.
		host.slide("seekBar", 600); // beyond the 562 s track
		// Either the time is held near the end or the device has gone on to the next track; both
		// count.
		until(5, "the end of the track", () -> playback("Music Server").time >= 560 || playback("Music Server").track == 1);
		playsAtTheDevice("Internet Radio", DalnomexPlaySeDMPScreen.class, "Morning Jazz");
		// A stream keeps the seek bar's space but hides it (INVISIBLE), unlike the play button,
		// which is GONE.
		assertEquals("no seek bar on a stream", View.INVISIBLE, host.find("btnNext").getRootView()
				.findViewById(R.id.seekBar).getVisibility());
	}

	/** The play time as the screens write it: minutes and seconds, minutes not capped. */
	@Test
	public void playTimeFormat() {
		assertEquals("00:00", PlaySeDMPScreen.formatPlayTime(0));
		assertEquals("02:05", PlaySeDMPScreen.formatPlayTime(125));
		// 3725 s is 62 min 5 s, so minutes pass 59 with no hour field.
		assertEquals("62:05", PlaySeDMPScreen.formatPlayTime(3725));
	}
}
