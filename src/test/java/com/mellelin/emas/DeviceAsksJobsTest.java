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
 * From the app's start against the device stand-in: what the device asks of the user
 * (messages, forms, Bluetooth pairing requests, the resume prompt); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAsksJobsTest {
	int searchPort;
	DeviceStandIn standIn;
	Device device;
	AppHost host = new AppHost();

	/**
	 * Every test starts from here: connected, on the main screen with the device's sources and no
	 * dialog over them.
	 */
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
		// The 20 s becomes up to 80 s through until's factor of 4.
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen with the sources", this::main);
	}

	@After
	public void stopStandIn() {
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			standIn.stop();
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	static String text(int id, Object... args) {
		// Formats the app's resource string with the given arguments, so asserts match the text
		// exactly as the app shows it.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Retries the condition until it holds, for up to 4 times the seconds given: a shared machine is often that much slower. */
	void until(double seconds, String what, BooleanSupplier condition) {
		// The deadline is seconds × 4000 ms, so 10 gives 40 s; the condition is checked before the
		// deadline, so a condition that already holds returns at once, and a late one fails with
		// the current screen in the message.
		for (long end = System.currentTimeMillis() + (long) (seconds * 4000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	boolean shows(String text) {
		return host.screen().contains(text);
	}

	/** The main screen with the device's sources, nothing over it. */
	boolean main() {
		// "-- dialog" appears in the screen dump while a dialog is shown, so its absence means
		// nothing covers the main screen.
		return host.top() instanceof MainScreen && shows("\"Internet Radio\"") && !shows("-- dialog");
	}

	static MessageHandler.Form loginForm(String service) {
		// Two required text items and one optional select with three options; a chosen option goes
		// back as its zero-based index, so "FLAC 24-bit" is sent as "2".
		return new MessageHandler.Form("login", service, "Log in", "Your " + service + " account")
				.item("username", "text", "User name", "Your e-mail address", "", true)
				.item("password", "password", "Password", "Your password", "", true)
				.item("quality", "select", "Quality", "Streaming quality", "", false, "MP3 320", "FLAC 16-bit", "FLAC 24-bit")
				.button("Cancel", "cancel").button("Log in", "submit");
	}

	// ---- the jobs

	@Test
	public void answerADeviceMessage() throws Exception {
		// The type argument 2 is the kind the test expects to show Yes and No.
		MessageHandler.message(device, "Software update", "New software is ready. Install it now?", 2);
		until(10, "the message", () -> host.top() instanceof HostMessageDialog && shows("New software is ready. Install it now?"));
		assertTrue(shows("\"Software update\"") && shows(text(R.string.message_no)));

		host.back(); // the device waits for an answer: Back does nothing
		assertTrue(host.top() instanceof HostMessageDialog && shows(text(R.string.message_yes)));
		// No answer has reached the device yet: Back was refused, not taken as a reply.
		assertNull(device.messageAnswer);

		host.tap(text(R.string.message_yes));
		until(10, "the main screen after the answer", this::main);
		// Yes reaches the device as "1", and the device is back in state 2.
		assertEquals("1", device.messageAnswer);
		assertEquals(2, device.state);
	}

	@Test
	public void fillInADeviceForm() throws Exception {
		MessageHandler.form(device, loginForm("qobuz"));
		until(10, "the form", () -> host.top() instanceof FormActivity && shows("Your qobuz account"));
		assertTrue(shows("\"User name\"") && shows("\"Password\"") && shows("\"Streaming quality\"")
				&& shows(text(R.string.qobuz_sign_up)));

		// Submitting with both required items empty must bring up the required-item dialog for the
		// first one, "User name", and send nothing.
		host.menu("Log in"); // required items still empty
		until(5, "the item-required dialog", () -> shows(text(R.string.form_error_msg_item_required, "User name")));
		assertNull(device.formAction);
		host.tap(text(R.string.message_ok));

		host.tap("User name").type("edit", "anna@example.org").tap("OK");
		// The 8 characters of "se<cr>et" show as 8 dots, and the angle brackets must reach the
		// device unchanged.
		host.tap("Password").type("edit", "se<cr>et").tap("OK");
		host.tap("Quality").tap("FLAC 24-bit");
		assertTrue(shows("\"anna@example.org\"") && shows("\"••••••••\"") && shows("\"FLAC 24-bit\""));
		host.menu("Log in");
		until(10, "the main screen after the form", this::main);
		assertEquals("submit", device.formAction);
		// The values arrive keyed by item id, and quality is the option's index, not its label.
		assertEquals(Map.of("username", "anna@example.org", "password", "se<cr>et", "quality", "2"), device.formValues);
		assertEquals(2, device.state);
	}

	@Test
	public void confirmABluetoothPairingRequest() throws Exception {
		MessageHandler.pairingRequest(device, 3, "Anna's phone", "482913");
		until(10, "the pairing request", () -> host.top() instanceof PairingRequestDialog
				&& shows(text(R.string.bt_pairing_compare_pin_msg, "Anna's phone", "482913")));
		host.tap(text(R.string.dialog_ok));
		until(10, "the main screen after the answer", this::main);
		// The answer reaches the device after the dialog closes, so it is waited for on its own;
		// its form is the request's type then the choice.
		until(10, "the answer at the device", () -> "2 accept".equals(device.pairingAnswer));
	}

	@Test
	public void cancelTheResumePrompt() throws Exception {
		MessageHandler.resume(device, "USB", true);
		until(10, "the resume prompt", () -> shows(text(R.string.resume_text)));
		// The prompt stays up after Back; only Cancel closes it.
		host.back(); // not cancelable: only Cancel
		assertTrue(shows(text(R.string.resume_text)));

		host.tap(text(R.string.dialog_cancel));
		until(10, "the device back at its sources", () -> device.state == 2 && main());
	}

	// ---- the rules they rest on

	@Test
	public void messageButtonsComeFromTheDeviceAndLeavingTheStateClosesTheMessage() throws Exception {
		// Each button is a label, an action and a value; the value of the button tapped is what
		// the device records, so "Not now" gives "cancel".
		MessageHandler.message(device, "Alarm", "Keep the alarm for tomorrow?",
				new String[] {"Keep it", "execute", "forward"}, new String[] {"Not now", "execute", "cancel"});
		until(10, "the NetAPI message", () -> host.top() instanceof HostMessageDialog && shows("Keep the alarm for tomorrow?"));
		assertTrue(shows("\"Alarm\"") && shows("\"Keep it\""));
		host.tap("Not now");
		until(10, "the main screen after the answer", this::main);
		assertEquals("cancel", device.messageAnswer);

		MessageHandler.message(device, "USB", "The USB stick was removed.", 1); // OK only
		until(10, "the message with OK", () -> shows("The USB stick was removed."));
		assertTrue(shows(text(R.string.message_ok)) && !shows(text(R.string.message_yes)) && !shows(text(R.string.message_no)));
		// Changing the device's state while the message is open must close it; the device still
		// records "cancel".
		device.setState(2); // the device takes the message back
		until(10, "the message to close without an answer", this::main);
		assertEquals("cancel", device.messageAnswer);
	}

	void login() throws Exception {
		// A button with the "oauth" action and a URL on loopback port 15555 opens a web login page
		// instead of answering at once.
		MessageHandler.message(device, "Qobuz", "Log in to play Qobuz on this device.",
				new String[] {"Log in", "oauth", "http://127.0.0.1:15555/qobuz/login"}, new String[] {"Not now", "execute", "cancel"});
	}

	@Test
	public void aLoginMessageOpensTheLoginPageWhichReportsItsEndOrCancel() throws Exception {
		login();
		until(10, "the login message", () -> shows("Log in to play Qobuz on this device."));
		host.tap("Log in");
		until(5, "the login page", () -> host.top() instanceof WebScreen && "Log in".equals(host.top().getTitle()));
		// OK in the login page's menu reports "finish"; Back from the page, tested below, reports
		// "cancel".
		host.menu(text(R.string.dialog_ok));
		until(10, "the main screen after the login", this::main);
		assertEquals("finish", device.messageAnswer);

		login();
		until(10, "the login message again", () -> shows("Log in to play Qobuz on this device."));
		host.tap("Log in");
		until(5, "the login page again", () -> host.top() instanceof WebScreen);
		host.back();
		until(10, "the main screen after leaving the login page", this::main);
		assertEquals("cancel", device.messageAnswer);
	}

	@Test
	public void backCancelsTheFormAndTheDeviceLeavingTheFormGoesHome() throws Exception {
		MessageHandler.form(device, loginForm("deezer"));
		// The sign-up text follows the form's service: the Deezer form shows Deezer's and not
		// Qobuz's.
		until(10, "the Deezer form", () -> host.top() instanceof FormActivity && shows(text(R.string.deezer_sign_up)));
		assertFalse(shows(text(R.string.qobuz_sign_up)));
		host.back();
		until(10, "the main screen after Back", this::main);
		assertEquals("cancel", device.formAction);
		// Cancel sends the action only; no item values reach the device.
		assertNull(device.formValues.get("username"));

		// A form for a third service with a prefilled value, which shows neither sign-up text.
		MessageHandler.form(device, new MessageHandler.Form("tip", "airable", "Tip", "")
				.item("note", "text", "Note", "", "hello", true).button("OK", "submit"));
		until(10, "the second form", () -> host.top() instanceof FormActivity && shows("\"hello\""));
		assertFalse(shows(text(R.string.deezer_sign_up)));
		// The device leaving the form state closes the form, with no button pressed.
		device.setState(2);
		until(10, "the main screen when the device leaves the form", this::main);
	}

	@Test
	public void pairingRefuseEnterPinAndAStateChangeClosesTheRequest() throws Exception {
		MessageHandler.pairingRequest(device, 3, "Anna's phone", "482913");
		until(10, "the compare request", () -> shows(text(R.string.bt_pairing_compare_pin_msg, "Anna's phone", "482913")));
		host.tap(text(R.string.dialog_cancel));
		until(10, "the refusal at the device", () -> "2 refuse".equals(device.pairingAnswer) && main());

		MessageHandler.pairingRequest(device, 1, "Ben's car", "");
		until(10, "the enter-PIN request", () -> shows(text(R.string.bt_pairing_enter_pin_msg, "Ben's car")));
		// OK stays disabled while the PIN is empty, and Done on the keyboard with no PIN neither
		// answers nor closes the dialog.
		assertFalse(host.find(text(R.string.dialog_ok)).isEnabled());
		((TextView) host.find("editText")).onEditorAction(EditorInfo.IME_ACTION_DONE); // Done with no PIN
		host.waitSeconds(0.5);
		assertTrue(host.top() instanceof PairingRequestDialog);
		assertNull(device.pairingAnswer);
		host.type("editText", "0000");
		assertTrue(host.find(text(R.string.dialog_ok)).isEnabled());
		host.tap(text(R.string.dialog_ok));
		// For an entered PIN the answer carries the PIN after "accept".
		until(10, "the PIN at the device", () -> "1 accept 0000".equals(device.pairingAnswer) && main());

		MessageHandler.pairingRequest(device, 2, "Ben's car", "1234");
		until(10, "the show-PIN request", () -> shows(text(R.string.bt_pairing_show_pin_msg, "Ben's car", "1234")));
		// A state change closes the show-PIN request with no answer sent.
		device.setState(4);
		until(10, "the request to close on a state change", () -> host.activity(PairingRequestDialog.class) == null);
		assertNull(device.pairingAnswer);
	}
}
