package com.mellelin.emas.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and services that the
 * app asks for, binds its services, runs the main looper while the app's own threads work, and
 * does what a person's hands would do (tap, long-press, type, menu, Back). screen() prints the
 * text and controls of the window on top and of its dialogs.
 */
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();
	private MediaStoreProvider media;
	private ShadowActivity.PermissionsRequest answered;
	/** The activity that last opened an intent outside the app (a link), and that intent. */
	private Activity outside;
	private Intent outsideIntent;
	/** The started activities whose starter waits for their result. */
	private final List<Activity> forResult = new ArrayList<>();

	/** Starts the manifest's launcher activity, as the launcher does, on a connected Wi-Fi network. */
	public AppHost launch() {
		wifi();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(intent);
		settle();
		return this;
	}

	/** The Wi-Fi networks in the phone's reach, which its scans find. */
	private final List<ScanResult> networks = Arrays.asList(
			ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
			ShadowScanResult.newInstance("Cafe Corner", "02:00:00:00:00:02", "[ESS]", -70, 2412),
			ShadowScanResult.newInstance("Neighbours", "02:00:00:00:00:03", "[WPA-PSK-TKIP][ESS]", -85, 5180));

	/** The phone is on a connected Wi-Fi network, with this machine's address 127.0.0.1. */
	private void wifi() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The started activity of that class, the newest first; null when none is open. */
	public Activity activity(Class<? extends Activity> cls) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (cls.isInstance(stack.get(i).get())) {
				return stack.get(i).get();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity top = top();
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == cls) {
						while (stack.size() > i + 1) {
							end(stack.remove(stack.size() - 1));
						}
						// as Android brings it back: restarted when stopped (paused when on top), the new intent, resumed
						if (stopped(stack.get(i).get())) {
							stack.get(i).restart();
						} else {
							stack.get(i).pause();
						}
						stack.get(i).newIntent(intent).resume();
						return;
					}
				}
			}
			if (top != null && top.isResumed()) { // also one that finishes: Android pauses it before the next one resumes
				stack.get(stack.size() - 1).pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			// an activity's context has a Wi-Fi manager of its own: its scans find the networks in reach
			shadowOf(controller.get().getSystemService(WifiManager.class)).setScanResults(networks);
			stack.add(controller);
			if (top != null && shadowOf(top).peekNextStartedActivityForResult() != null
					&& shadowOf(top).getNextStartedActivityForResult().intent.filterEquals(intent)) {
				forResult.add(controller.get());
			}
			controller.setup();
			if (top != null && !top.isFinishing()) {
				stack.get(stack.size() - 2).stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Services that the app binds are created here and handed in as Android hands them in. */
	public void provideBoundService(Class<? extends Service> cls) {
		Service service = Robolectric.buildService(cls).create().get();
		services.add(service);
		Intent intent = new Intent(app, cls);
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
	}

	/** Runs queued work, starts what the app started and drops finished activities. */
	public void settle() {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() == null) { // ACTION_VIEW to a browser: nothing installed here, so shown on the screen
					if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) { // shown as the permission request
						outside = top();
						outsideIntent = next;
						if (outside.isResumed()) { // the other app covers this one until Back returns from it
							stack.get(stack.size() - 1).pause().stop();
						}
					}
					continue;
				}
				open(next);
				changed = true;
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
					Service running = service(cls);
					if (running != null) { // a running service gets the next start command
						running.onStartCommand(next, 0, 1);
						continue;
					}
					Service s = Robolectric.buildService(cls, next).create().startCommand(0, 1).get();
					services.add(s);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			while ((next = shadowOf(app).getNextStoppedService()) != null) {
				stopService(next.getComponent().getClassName());
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					returnResult(i);
					end(stack.remove(i));
					changed = true;
				}
			}
			Activity top = top();
			if (changed && top != null && !top.isResumed()) { // back on top after the one above finished
				if (stopped(top)) {
					stack.get(stack.size() - 1).restart();
				}
				stack.get(stack.size() - 1).resume();
			}
			if (!changed) {
				return;
			}
		}
	}

	/** Ends an activity as Android does: paused (when resumed), stopped (when not yet), destroyed. */
	private static void end(ActivityController<? extends Activity> c) {
		if (c.get().isResumed()) {
			c.pause();
		}
		if (!stopped(c.get())) {
			c.stop();
		}
		c.destroy();
	}

	/** Whether Android has stopped the activity (it is no longer visible). */
	private static boolean stopped(Activity activity) {
		return ReflectionHelpers.<Boolean>getField(activity, "mStopped");
	}

	/** The running service of that class, null when none runs. */
	public Service service(Class<? extends Service> cls) {
		for (Service s : services) {
			if (cls.isInstance(s)) {
				return s;
			}
		}
		return null;
	}

	/** Destroys the running services of that class name, as Android does when one is stopped. */
	public void stopService(String className) {
		services.removeIf(s -> {
			boolean stop = s.getClass().getName().equals(className);
			if (stop) {
				s.onDestroy();
			}
			return stop;
		});
	}

	/** The phone's music (Android's media provider), registered on first use. */
	public MediaStoreProvider media() {
		if (media == null) {
			media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}
		return media;
	}

	/** The permission request the top activity shows, null when none waits for an answer. */
	public ShadowActivity.PermissionsRequest permissionRequest() {
		ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
		return request == answered ? null : request;
	}

	/** Answers the permission request as a person taps Allow or Don't allow; the activity pauses meanwhile. */
	public AppHost answerPermission(boolean allow) {
		ShadowActivity.PermissionsRequest request = permissionRequest();
		if (request == null) {
			throw new AssertionError("no permission request\n" + screen());
		}
		answered = request;
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		}
		ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
		controller.pause();
		// as Android hands the answer back: the result of the request's activity, which ends the request
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(top()).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
				Activity.RESULT_OK, answer);
		controller.resume();
		settle();
		return this;
	}

	/** An activity started for a result hands its result to the one that started it, as Android does. */
	private void returnResult(int i) {
		Activity finished = stack.get(i).get();
		if (i > 0 && forResult.remove(finished)) {
			shadowOf(stack.get(i - 1).get()).receiveResult(finished.getIntent(),
					shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
	}

	/** Lets the app's threads and timers run for the given real time. */
	public AppHost waitSeconds(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return this;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			settle();
		}
		return this;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Activity top = top();
		if (top != null) {
			roots.add(top.getWindow().getDecorView());
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (shown(d)) {
				roots.add(d.getWindow().getDecorView());
			}
		}
		return roots;
	}

	/** A dialog on the screen: one of the top activity (others' dialogs are behind it or gone with it). */
	private boolean shown(Dialog d) {
		Context c = d.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return d.isShowing() && (!(c instanceof Activity) || c == top());
	}

	/** Finds a shown view by its text or its id name, the top-most window first. */
	public View find(String what) {
		View v = view(what);
		if (v == null) {
			throw new AssertionError("nothing shown matches '" + what + "'\n" + screen());
		}
		return v;
	}

	/** The shown view with that text or id name, the top-most window first; null while none is (for waits). */
	public View view(String what) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), what);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private View find(View v, String what) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && what.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v.getId() > 0 && what.equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Taps a view; a row of a list is tapped through its list, as a finger does. */
	public AppHost tap(String what) {
		View v = find(what);
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			if (row.isClickable()) {
				break;
			}
			row = (View) row.getParent();
		}
		if (!row.isClickable() && row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else if (row.isClickable()) {
			if (row.isEnabled()) { // a finger's tap on a disabled control does nothing
				row.performClick();
			}
		} else {
			v.performClick();
		}
		settle();
		return this;
	}

	/** Scrolls a list (by its id name) to its last row, as a finger swipes up. */
	public AppHost scroll(String what) {
		AbsListView list = (AbsListView) find(what);
		list.setSelection(list.getCount() - 1);
		settle();
		return this;
	}

	/** Scrolls a list (by its id name) down, as a finger does, until the row showing the text is on the screen. */
	public AppHost scroll(String what, String row) {
		AbsListView list = (AbsListView) find(what);
		for (int position = 0; !screen().contains("\"" + row + "\"") && position < list.getCount(); position += 3) {
			list.setSelection(position);
			waitSeconds(0.1);
		}
		return this;
	}

	/** Taps the view what (its text or id name) in the list row that shows the text row. */
	public AppHost tapIn(String row, String what) {
		View r = find(row);
		while (r.getParent() instanceof View && !(r.getParent() instanceof AdapterView)) {
			r = (View) r.getParent();
		}
		View v = find(r, what);
		if (v == null) {
			throw new AssertionError("nothing in the row of '" + row + "' matches '" + what + "'\n" + screen());
		}
		v.performClick();
		settle();
		return this;
	}

	/** Taps the tab at that position (0: the first) of the top activity's action bar. */
	public AppHost tab(int position) {
		top().getActionBar().getTabAt(position).select();
		settle();
		return this;
	}

	public AppHost longPress(String what) {
		View v = find(what);
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			// as a list does: its long-click listener, and the context menu when that does not consume it
			if (list.getOnItemLongClickListener() == null || !list.getOnItemLongClickListener()
					.onItemLongClick(list, row, position, list.getItemIdAtPosition(position))) {
				list.showContextMenuForChild(row);
			}
		} else {
			v.performLongClick();
		}
		settle();
		return this;
	}

	public AppHost type(String what, String text) {
		View v = find(what);
		((EditText) v).setText(text);
		settle();
		return this;
	}

	/** Presses and releases a hardware key (e.g. KeyEvent.KEYCODE_VOLUME_UP) on the window on top. */
	public AppHost key(int keyCode) {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
		return this;
	}

	/** Drags a slider (SeekBar) to a position and lets go, as a finger does. */
	public AppHost slide(String what, int progress) {
		SeekBar bar = (SeekBar) find(what);
		ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
		ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal", ClassParameter.from(int.class, progress),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
		settle();
		return this;
	}

	/** Drags a row by its handle (a list's reorder mode) onto the place of another row and lets go, as a finger does. */
	public AppHost drag(String row, String onto) {
		View from = rowView(row), to = rowView(onto), list = (View) from.getParent();
		View handle = find(from, "drag_handle");
		float x = handle.getLeft() + handle.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float end = to.getTop() + to.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(list, down, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			waitSeconds(0.02);
			touch(list, down, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10);
		}
		touch(list, down, MotionEvent.ACTION_UP, x, end);
		// the drop animation redraws at each frame of the display's clock until the row lands
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int frame = 0; frame < 100 && !looper.isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
		settle();
		return this;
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
		View v = find(row);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Chooses an options-menu item of the top activity by its title or id name. */
	public AppHost menu(String what) {
		Activity top = top();
		// the options menu as the window builds it: the activity's items, then its fragments'
		Menu menu = new RoboMenu(top);
		top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem item = findItem(menu, what);
		if (item == null) {
			throw new AssertionError("no menu item '" + what + "'\n" + screen());
		}
		// as the platform's menu item invokes itself: its click listener, else the window's callback
		MenuItem.OnMenuItemClickListener listener = ReflectionHelpers.getField(item, "menuItemClickListener");
		if (listener == null || !listener.onMenuItemClick(item)) {
			top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		settle();
		return this;
	}

	private MenuItem findItem(Menu menu, String what) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			String id = item.getItemId() > 0 ? safeName(item.getItemId()) : null;
			if (item.isVisible() && (what.equalsIgnoreCase(String.valueOf(item.getTitle())) || what.equals(id))) {
				return item;
			}
			MenuItem sub = item.hasSubMenu() ? findItem(item.getSubMenu(), what) : null;
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	private String safeName(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Home: the app's window goes to the background (paused, then stopped). */
	public AppHost home() {
		stack.get(stack.size() - 1).pause().stop();
		settle();
		return this;
	}

	/** Back to the app from the recent apps: its window on top restarts and resumes. */
	public AppHost reopen() {
		stack.get(stack.size() - 1).restart().resume();
		settle();
		return this;
	}

	/** Closes the app as a person does (Back out of every screen, waiting where Back is ignored, such as the splash;
	 * then its timers run out until it is closed) and starts it again from the launcher, in the same process with its data kept. */
	public AppHost restart() {
		for (long end = System.currentTimeMillis() + 30000; top() != null; waitSeconds(0.5)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Back does not leave the app\n" + screen());
			}
			back();
		}
		Object management = EmasApplication.getConnectionManagement();
		for (long end = System.currentTimeMillis() + 60000; !"CLOSED".equals(ReflectionHelpers.getField(management, "mAppState").toString());
				waitSeconds(0.2)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app does not reach its closed state");
			}
		}
		return launch();
	}

	/** Back goes to the top-most dialog first, then to the activity; in another app the app opened, back to the app. */
	public AppHost back() {
		if (outside != null && outside == top() && stopped(outside)) { // Back in the other app returns to this one
			outside = null;
			stack.get(stack.size() - 1).restart().resume();
			settle();
			return this;
		}
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (shown(d)) {
				shown.add(d);
			}
		}
		if (!shown.isEmpty()) {
			shown.get(shown.size() - 1).onBackPressed();
		} else if (top() != null) {
			top().onBackPressed();
		}
		settle();
		return this;
	}

	/** The text and controls of the window on top and of the dialogs shown over it. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName());
		if (top != null && top.getTitle() != null) {
			sb.append(" \"").append(top.getTitle()).append('"');
		}
		sb.append('\n');
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			if (i > 0) {
				sb.append("-- dialog\n");
			}
			print(roots.get(i), sb, 1);
		}
		if (top != null && top == outside) {
			sb.append("(outside the app: ").append(outsideIntent.getAction().replace("android.intent.action.", ""))
					.append(' ').append(outsideIntent.getDataString()).append(")\n");
		}
		if (permissionRequest() != null) {
			sb.append("-- permission request: ").append(String.join(", ", permissionRequest().requestedPermissions))
					.append("\n  button \"Allow\"  #allow\n  button \"Don't allow\"  #deny\n");
		}
		return sb.toString();
	}

	private void print(View v, StringBuilder sb, int depth) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = null;
		String id = v.getId() > 0 ? idName(v) : null;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			String kind = v instanceof EditText ? "field" : v instanceof CompoundButton
					? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]") : v.isClickable() ? "button" : null;
			if (text.length() > 0 || kind != null) {
				line = (kind != null ? kind + " " : "") + "\"" + text + "\"";
			}
		} else if (v instanceof ImageView && id != null) {
			line = "image";
		} else if (v instanceof AdapterView) {
			line = "list (" + ((AdapterView<?>) v).getCount() + " rows)";
		}
		if (line != null) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(line);
			if (id != null) {
				sb.append("  #").append(id);
			}
			if (!v.isEnabled()) {
				sb.append("  (disabled)");
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), sb, line != null ? depth + 1 : depth);
			}
		}
	}

	/** Runs one step as the start command writes it: tap:X, long:X, tapin:ROW=X, tab:N, type:X=text, menu:X, back, home, reopen, wait:N,
	 * scroll:ID (a list to its end), allow / deny (the permission request), track:ARTIST/ALBUM/GENRE/TITLE (music copied onto the phone),
	 * key:VOLUME_UP, slide:X=N, scroll:ID=ROW (the list until the row is shown), drag:ROW=TARGET (a row by its handle onto
	 * the target row's place), restart (the app closed and started again, its data kept). */
	public void step(String step) {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		switch (verb) {
			case "tap": tap(arg); break;
			case "long": longPress(arg); break;
			case "tapin": tapIn(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
			case "tab": tab(Integer.parseInt(arg)); break;
			case "type": type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
			case "menu": menu(arg); break;
			case "back": back(); break;
			case "home": home(); break;
			case "reopen": reopen(); break;
			case "restart": restart(); break;
			case "wait": waitSeconds(Double.parseDouble(arg)); break;
			case "scroll": if (arg.contains("=")) scroll(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); else scroll(arg); break;
			case "allow": answerPermission(true); break;
			case "deny": answerPermission(false); break;
			case "track": String[] t = arg.split("/"); media().add(t[0], t[1], t[2], t[3]); break;
			case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + arg)); break;
			case "drag": drag(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
			case "slide": slide(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1))); break;
			default: throw new IllegalArgumentException("unknown step " + step);
		}
	}
}
