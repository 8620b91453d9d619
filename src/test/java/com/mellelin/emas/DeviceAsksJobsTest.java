package com.mellelin.emas;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.dalnomex.standin.device.MessageHandler;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.FormActivity;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.WebScreen;
import com.mellelin.emas.view.dialog.HostMessageDialog;
import com.mellelin.emas.view.dialog.PairingRequestDialog;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 48-51 from the app's start against the device stand-in: what the device asks of the user
 * (messages, forms, Bluetooth pairing requests, the resume prompt); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAsksJobsTest {
	int searchPort;
	DeviceStandIn standIn;
	Device device;
	AppHost host = new AppHost();

	@Before
	public void connect() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen with the sources", this::main);
	}

	@After
	public void stopStandIn() {
		EmasApplication.getConnectionManagement().handleBackground();
		until(5, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		standIn.stop();
		System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
	}

	static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	void until(double seconds, String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + (long) (seconds * 1000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	boolean shows(String text) {
		return host.screen().contains(text);
	}

	/** The main screen with the device's sources, nothing over it. */
	boolean main() {
		return host.top() instanceof MainScreen && shows("\"Internet Radio\"") && !shows("-- dialog");
	}

	static MessageHandler.Form loginForm(String service) {
		return new MessageHandler.Form("login", service, "Log in", "Your " + service + " account")
				.item("username", "text", "User name", "Your e-mail address", "", true)
				.item("password", "password", "Password", "Your password", "", true)
				.item("quality", "select", "Quality", "Streaming quality", "", false, "MP3 320", "FLAC 16-bit", "FLAC 24-bit")
				.button("Cancel", "cancel").button("Log in", "submit");
	}

	// ---- the jobs

	@Test
	public void job48AnswerADeviceMessage() throws Exception {
		MessageHandler.message(device, "Software update", "New software is ready. Install it now?", 2);
		until(10, "the message", () -> host.top() instanceof HostMessageDialog && shows("New software is ready. Install it now?"));
		assertTrue(shows("\"Software update\"") && shows(text(R.string.message_no)));

		host.back(); // the device waits for an answer: Back does nothing
		assertTrue(host.top() instanceof HostMessageDialog && shows(text(R.string.message_yes)));
		assertNull(device.messageAnswer);

		host.tap(text(R.string.message_yes));
		until(10, "the main screen after the answer", this::main);
		assertEquals("1", device.messageAnswer);
		assertEquals(2, device.state);
	}

	@Test
	public void job49FillInADeviceForm() throws Exception {
		MessageHandler.form(device, loginForm("qobuz"));
		until(10, "the form", () -> host.top() instanceof FormActivity && shows("Your qobuz account"));
		assertTrue(shows("\"User name\"") && shows("\"Password\"") && shows("\"Streaming quality\"")
				&& shows(text(R.string.qobuz_sign_up)));

		host.menu("Log in"); // required items still empty
		until(5, "the item-required dialog", () -> shows(text(R.string.form_error_msg_item_required, "User name")));
		assertNull(device.formAction);
		host.tap(text(R.string.message_ok));

		host.tap("User name").type("edit", "anna@example.org").tap("OK");
		host.tap("Password").type("edit", "se<cr>et").tap("OK");
		host.tap("Quality").tap("FLAC 24-bit");
		assertTrue(shows("\"anna@example.org\"") && shows("\"••••••••\"") && shows("\"FLAC 24-bit\""));
		host.menu("Log in");
		until(10, "the main screen after the form", this::main);
		assertEquals("submit", device.formAction);
		assertEquals(Map.of("username", "anna@example.org", "password", "se<cr>et", "quality", "2"), device.formValues);
		assertEquals(2, device.state);
	}

	@Test
	public void job50ConfirmABluetoothPairingRequest() throws Exception {
		MessageHandler.pairingRequest(device, 3, "Anna's phone", "482913");
		until(10, "the pairing request", () -> host.top() instanceof PairingRequestDialog
				&& shows(text(R.string.bt_pairing_compare_pin_msg, "Anna's phone", "482913")));
		host.tap(text(R.string.dialog_ok));
		until(10, "the main screen after the answer", this::main);
		assertEquals("2 accept", device.pairingAnswer);
	}

	@Test
	public void job51CancelTheResumePrompt() throws Exception {
		MessageHandler.resume(device, "USB", true);
		until(10, "the resume prompt", () -> shows(text(R.string.resume_text)));
		host.back(); // not cancelable: only Cancel
		assertTrue(shows(text(R.string.resume_text)));

		host.tap(text(R.string.dialog_cancel));
		until(10, "the device back at its sources", () -> device.state == 2 && main());
	}
}
