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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Party mode, from the app's start against two stand-in devices: the Party tab's status,
 * the renderers (the connected device first), joining, a renderer's volume, ending the party, the play screen's party icon;
 * then its rules: no joining while a host source (Aux) plays, a guest device leaves its party.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {
	int searchPort;
	DeviceStandIn standIn;
	AppHost host = new AppHost();

	@Before
	public void searchPort() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY,
				"127.0.0.1:" + searchPort + ",127.0.0.2:" + searchPort);
		standIn = DeviceStandIn.start("Living Room", 2, searchPort);
	}

	@After
	public void stopStandIn() {
		// Sets the shared static delay to 4000 ms before the background handling below runs.
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			standIn.stop();
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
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

	Device device(int i) {
		return standIn.devices.get(i);
	}

	/** First start, connect to the device, then its Party tab (the fourth) with both renderers listed. */
	void partyTabOf(String device) {
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("\"" + device + "\""));
		host.tap(device);
		// The main screen must have its four tabs before tab(3), the zero-based fourth, can be
		// selected.
		until(15, "the main screen with the Party tab", () -> host.top() instanceof MainScreen
				&& host.top().getActionBar().getTabCount() == 4);
		host.tab(3);
		// "#rendererName" marks the id of the view holding the text in the screen dump, so each
		// device must appear as a renderer, not only in a title.
		until(10, "both renderers", () -> shows("\"Living Room\"  #rendererName") && shows("\"Living Room 2\"  #rendererName"));
	}

	@Test
	public void partyTabListsRenderersJoinsOneSetsItsVolumeAndEndsTheParty() {
		partyTabOf("Living Room");
		until(10, "the status of no party", () -> shows(text(R.string.partymode_status_not_active)));
		String screen = host.screen();
		// The connected device's renderer row comes before the other's in the screen text.
		assertTrue(screen, screen.indexOf("\"Living Room\"  #rendererName") < screen.indexOf("\"Living Room 2\""));

		// Tapping the indicator in the second device's row asks it to join the connected device's
		// party.
		host.tapIn("Living Room 2", "pmActiveIndicator");
		until(10, "the party with the second device", () -> device(1).partyOf == device(0)
				&& shows(text(R.string.partymode_status_master)) && !shows("End party mode\"  #btnEndPartymode  (disabled)"));
		assertTrue(device(0).partyMaster);

		// the renderer's volume arrives through UPnP RenderingControl events; + raises it there
		until(10, "the second device's volume", () -> EmasApplication.getMiddleware().getPartymode().getMediaRendererList().size() > 1
				&& EmasApplication.getMiddleware().getPartymode().getMediaRendererList().get(1).isCanControlVolume());
		host.tapIn("Living Room 2", "btnVolumePlus");
		// One step up takes the second device from 20 to 21, while the master stays at 20.
		until(10, "the second device's volume one up", () -> device(1).volume == 21);
		assertEquals(20, device(0).volume);

		host.tap(text(R.string.partymode_btn_end_partymode));
		until(10, "the party's end", () -> device(1).partyOf == null && shows(text(R.string.partymode_status_not_active)));
		assertFalse(device(0).partyMaster);
	}

	/** The party icon of a play screen opens the Party tab. */
	@Test
	public void thePartyIconOnThePlayScreenOpensTheParty() throws Exception {
		partyTabOf("Living Room");
		host.tab(0);
		device(0).playFromRemote("Music Server");
		until(10, "the play screen", () -> host.top().getActionBar().getSelectedNavigationIndex() == 2 && shows("\"So What\""));
		host.menu("party");
		until(5, "the Party tab", () -> host.top().getActionBar().getSelectedNavigationIndex() == 3
				&& shows("\"Living Room 2\"  #rendererName"));
	}

	@Test
	public void aRendererIsNotJoinedWhileTheAuxInputPlays() {
		// Aux In is set playing before connecting, so the app sees a host source when the join is
		// tried.
		device(0).playSource = 0x106; // Aux In
		partyTabOf("Living Room");
		host.tapIn("Living Room 2", "pmActiveIndicator");
		assertTrue(host.screen(), shows(text(R.string.partymode_error_playing_local_source)));
		// The row's indicator stays unchecked ("[ ]") after the refused join.
		assertTrue(host.screen(), shows("[ ] \"\"  #pmActiveIndicator"));
		// Waits a second so that a join sent late would still show on the device.
		host.waitSeconds(1);
		assertNull(device(1).partyOf);
	}

	@Test
	public void aGuestDeviceLeavesItsParty() {
		device(1).partyOf = device(0);
		device(0).partyMaster = true;
		partyTabOf("Living Room 2");
		until(10, "the guest status", () -> shows(text(R.string.partymode_status_client)));
		// Mute all is disabled while the connected device is only a guest.
		assertTrue(host.screen(), shows("Mute all\"  #btnMuteAll  (disabled)"));

		host.tap(text(R.string.partymode_btn_leave_party));
		until(10, "the device to leave the party", () -> device(1).partyOf == null
				&& shows(text(R.string.partymode_status_not_active)));
		assertFalse(device(0).partyMaster);
	}
}
