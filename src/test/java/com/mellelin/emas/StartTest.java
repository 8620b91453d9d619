package com.mellelin.emas;

import android.app.ActionBar;
import android.app.Activity;

import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexLaunchActivity;
import com.mellelin.emas.view.MainScreen;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test builds its own AppHost and hands in the UPnP service before launch, so the app's bind
 * finds a binder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** First start shows the welcome; OK opens the main screen with its tabs; the next start (Back out, closed) skips the welcome. */
	@Test
	public void welcomeThenMainScreenThenNoWelcome() {
		String ok = RuntimeEnvironment.getApplication().getString(R.string.message_ok);
		AppHost host = new AppHost();
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		// The launcher activity shows the welcome before anything else.
		assertTrue(host.top() instanceof DalnomexLaunchActivity);
		String welcome = RuntimeEnvironment.getApplication().getString(R.string.welcome_title);
		assertTrue(host.screen(), host.screen().contains(welcome));

		// Back is ignored while the welcome is up, so it must still show afterwards.
		host.back();
		assertTrue("Back leaves the welcome up", host.screen().contains(welcome));

		host.tap(ok);
		Activity main = host.activity(MainScreen.class);
		ActionBar bar = main.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Three tabs: Source, Browse, Play.
		assertEquals(3, bar.getTabCount());

		// Backs out of every screen, waits until the app reaches its closed state, then launches
		// it again with its data kept.
		host.restart();
		assertTrue(host.activity(MainScreen.class) != null);
		assertTrue(host.screen(), !host.screen().contains(welcome));
	}

	/** More info on the welcome opens the browser; back from it, the app goes on to its main screen. */
	@Test
	public void moreInfoOpensTheBrowserThenBackTheMainScreen() {
		AppHost host = new AppHost();
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.welcome_btn_info));
		String url = RuntimeEnvironment.getApplication().getString(R.string.welcome_url);
		// No browser is installed under the host, so the VIEW intent is printed on the screen as
		// an "outside the app" line.
		assertTrue(host.screen(), host.screen().contains("(outside the app: VIEW " + url + ")"));

		host.back();
		// Back returns from the other app to the main screen, with the launch activity finished.
		assertTrue(host.screen(), host.activity(MainScreen.class) != null && host.activity(DalnomexLaunchActivity.class) == null);
	}
}
