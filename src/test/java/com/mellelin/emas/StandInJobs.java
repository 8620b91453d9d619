package com.mellelin.emas;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.DeviceStandIn;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emas.view.MainScreen;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the job tests: the device stand-in, the app from its start, connected. */
public abstract class StandInJobs {
	protected DeviceStandIn standIn;
	protected Device device;
	protected AppHost host = new AppHost();
	/** More UPnP search addresses (",host:port"): servers a test starts on the network besides the device. */
	String otherServers = "";

	@Before
	public void startAndConnect() throws Exception {
		int searchPort;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			searchPort = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + searchPort + otherServers);
		standIn = DeviceStandIn.start("Living Room", 1, searchPort);
		device = standIn.devices.get(0);
		configure(device);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(text(R.string.message_ok));
		until(20, "the device list", () -> host.top() instanceof DalnomexDiscoveryScreen && shows("Living Room"));
		host.tap("Living Room");
		until(15, "the main screen with the sources", () -> host.top() instanceof MainScreen
				&& host.top().getActionBar().getTabCount() >= 3 && shows("\"Internet Radio\"") && !shows("-- dialog"));
	}

	/** Changes the device before the app connects to it. */
	protected void configure(Device device) {
	}

	/** The app leaves the device as it does in the background, so nothing reconnects after the test. */
	@After
	public void stopStandIn() {
		ConnectionManagement.BACKGROUND_DETECTION_DELAY = 4000;
		try {
			EmasApplication.getConnectionManagement().handleBackground();
			until(10, "the app to disconnect", () -> !EmasApplication.getMiddleware().getDeviceConnection().isConnected());
		} finally {
			if (standIn != null) {
				standIn.stop();
			}
			System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
		}
	}

	protected static String text(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Retries the condition until it holds, for up to 4 times the seconds given: a shared machine is often that much slower. */
	protected void until(double seconds, String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + (long) (seconds * 4000); !condition.getAsBoolean(); ) {
			assertTrue("waited for " + what + "\n" + host.screen(), System.currentTimeMillis() < end);
			host.waitSeconds(0.2);
		}
	}

	protected boolean shows(String text) {
		return host.screen().contains(text);
	}

	/** The tab shown: 0 Source, 1 Browse, 2 Play. */
	int tab() {
		return host.top().getActionBar().getSelectedNavigationIndex();
	}

	/** Chooses a context-menu item of a row and gives its dialog the time a person takes to type. */
	void rowMenu(String row, String item) {
		host.longPress(row);
		host.tap(item);
		host.waitSeconds(0.3);
	}

	/** Scrolls the list down, as a finger does, until the row is on the screen; again while the list still fills. */
	void scrollTo(String row) {
		until(10, row + " in the list", () -> {
			for (int position = 0; !shows("\"" + row + "\"") && host.view("list") instanceof AbsListView list
					&& position < list.getCount(); position += 3) {
				list.setSelection(position);
				host.waitSeconds(0.1);
			}
			return shows("\"" + row + "\"");
		});
	}

	/** Taps a source and waits for its list on the Browse tab. */
	void browse(String source, String firstRow) {
		scrollTo(source);
		host.tap(source);
		until(10, source + "'s list", () -> tab() == 1 && shows("\"" + firstRow + "\""));
	}

	/** Drags a row by its handle (reorder mode) onto the place of another row and lets go, as a finger does. */
	void drag(String row, String onto) {
		View list = host.find("list"), from = rowView(row), to = rowView(onto);
		View handle = from.findViewById(R.id.drag_handle);
		float x = handle.getLeft() + handle.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float end = to.getTop() + to.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(list, down, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			host.waitSeconds(0.02);
			touch(list, down, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10);
		}
		touch(list, down, MotionEvent.ACTION_UP, x, end);
		// the drop animation redraws at each frame of the display's clock until the row lands
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int frame = 0; frame < 100 && !looper.isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
		host.settle();
	}

	/** A touch at x, y of the view; the event carries the screen position as the raw one, as the platform's do. */
	private static void touch(View view, long down, int action, float x, float y) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		event.offsetLocation(-at[0], -at[1]);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private View rowView(String row) {
		View v = host.find(row);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
