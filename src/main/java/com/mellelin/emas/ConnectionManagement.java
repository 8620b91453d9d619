/*
 * Turns activity lifecycle callbacks into an app state of CLOSED, BACKGROUND or FOREGROUND, and
 * drives device connection from that state. Each activity reports start, resume, pause, stop and
 * destroy here. A pause arms a background-detection timer, and only a resume that arrives in time
 * cancels it. Entering the foreground reconnects to the last device and starts discovery; going to
 * the background stops discovery and disconnects. Middleware broadcasts feed back in: a connection
 * stores the device in preferences, and a disconnect in the foreground schedules a delayed
 * reconnect. The mutable fields are written both by callers and by Timer threads.
 */
package com.mellelin.emas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.mellelin.emas.view.DiscoveryScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMInfoSingleDevice;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionManagement
{
	/**
	 * BACKGROUND means the start activity was still started when the app was backgrounded;
	 * close(), or backgrounding with nothing started, gives CLOSED.
	 */
	enum AppState
	{
		CLOSED, BACKGROUND, FOREGROUND,
	}

	/**
	 * Preference file for the last connected device; storeCurrentDevice writes the keys below and
	 * loadDevice reads them back.
	 */
	public static final String PREFS_NAME = "ConnectionManagement";
	public static final String PREF_UUID = "uuid";
	public static final String PREF_IP = "ip";
	public static final String PREF_FRIENDLY_NAME = "FriendlyName";
	public static final String PREF_MODEL_NAME = "ModelName";
	public static final String PREF_MANUFACTURER = "Manufacturer";
	public static final String PREF_MAC = "Mac";

	/**
	 * Milliseconds to wait before reconnecting after a disconnect in the foreground.
	 */
	public static int DELAYED_CONNECT_INTERVAL = 3000;
	public static int CLOSE_DELAY = 500;

	/**
	 * Milliseconds a pause may last without a resume before the app counts as backgrounded.
	 */
	public static int BACKGROUND_DETECTION_DELAY = 4000;

	AAMMain mMiddleware;
	/**
	 * Bound to the looper of the constructing thread, so posted background handling runs there and
	 * not on the Timer thread.
	 */
	Handler mHandler = new Handler();
	AppState mAppState = AppState.CLOSED;

	/**
	 * True when start() sees the same activity it last tracked, i.e. it is restarting;
	 * handleForeground then posts the splash screen 200 ms later.
	 */
	boolean mActivityStartedFromBackground;
	Activity mResumeActivity;
	Activity mStartActivity;
	Timer mDelayedConnectTimer;
	Timer mBackgroundDetectionTimer;

	/**
	 * While set, pause() arms no background timer; stop() clears it and replays the pause.
	 */
	boolean mPauseExpected;
	/**
	 * True between start() and stop() of the start activity; chooses BACKGROUND over CLOSED in
	 * handleBackground.
	 */
	boolean mAppStarted;
	/**
	 * While set, startDiscoverty and goHome do nothing; it is set on entering the foreground from
	 * CLOSED and cleared once connected.
	 */
	boolean mReconnectAwaited;

	public ConnectionManagement(AAMMain middleware)
	{
		mMiddleware = middleware;

		mMiddleware.getNotification().receive(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A missing extra reads as 0.
				int state = intent.getIntExtra("AAMConnectionState", 0);
				handleConnectionChanged(state);
			}
		}, "DeviceConnectionChanged");

		mMiddleware.getNotification().receive(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A missing extra gives 0xFF, which is never 1, so nothing happens.
				short state = intent.getShortExtra("AAMNewState", (short) 0xFF);
				handleStateChaged(state);
			}
		}, "StateChanged");

		mMiddleware.getNotification().receive(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.d("ConnectionManagement", "DEVICE_NAME_CHANGED");
				storeCurrentDevice();
			}
		}, "DeviceNameChanged");
	}

	public void notifyConfigurationChange(Configuration newConfig)
	{
		if (mResumeActivity == null)
			return;

		mResumeActivity.onConfigurationChanged(newConfig);
	}

	private void handleConnectionChanged(int state)
	{
		Log.d("ConnectionManagement", "DEVICE_CONNECTION_CHANGED " + state);
		// Any connection change drops a pending delayed reconnect, so an earlier attempt can't
		// fire after the state has moved on.
		cancelConnectDelayed();
		// 4: connected, 0: disconnected
		if (state == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER)
		{
			storeCurrentDevice();
			setReconnectAwaited(false);
		}
		else if (state == AAMEnum.CONNECTION_STATE_NOT_CONNECTED)
		{
			// Reconnect only in the foreground, and after DELAYED_CONNECT_INTERVAL rather than at
			// once.
			if (mAppState == AppState.FOREGROUND)
				connect(true);
		}
	}

	private void handleStateChaged(short state)
	{
		// Only new state 1 triggers navigation, sending the last resumed activity home.
		if (state == 1)
		{
			EmasApplication.getUiFactory().goHome(mResumeActivity);
		}
	}

	/**
	 * After CLOSE_DELAY ms, on a Timer thread, cancels background detection, backgrounds, stops
	 * the HTTP server and forces CLOSED whatever mAppStarted says.
	 */
	public void close()
	{
		final Timer t = new Timer();
		t.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				if (mBackgroundDetectionTimer != null) // shouldnt be
				{
					mBackgroundDetectionTimer.cancel();
					mBackgroundDetectionTimer = null;
				}

				handleBackground();
				mMiddleware.stopHttpServer();
				mAppState = AppState.CLOSED;
				Log.d("UI", "AppState.CLOSED");
				// Cancelling from inside its own task lets this one-shot Timer's thread end.
				t.cancel();
			}
		}, CLOSE_DELAY);
	}

	public void start(Activity activity)
	{
		Log.d("UI", "start " + activity.getClass().getSimpleName());

		if (mStartActivity != activity)
		{
			mStartActivity = activity;
			mActivityStartedFromBackground = false;
		}
		else
		{
			mActivityStartedFromBackground = true;
		}

		Log.d("UI", "ActivityStartedFromBackground " + mActivityStartedFromBackground);

		mAppStarted = true;
	}

	/**
	 * A pause that was suppressed as expected is replayed here, with the flag cleared first, so
	 * the background timer can still start.
	 */
	public void stop(Activity activity)
	{
		Log.d("UI", "stop " + activity.getClass().getSimpleName());
		if (mPauseExpected)
		{
			mPauseExpected = false;
			pause(activity);
		}

		if (activity == mStartActivity)
			mAppStarted = false;
	}

	/**
	 * A resume while the background timer is pending is just a switch between activities: the
	 * timer is dropped and the state stays FOREGROUND.
	 */
	public void resume(Activity activity)
	{
		Log.d("UI", "resume " + activity.getClass().getSimpleName());
		mResumeActivity = activity;
		mStartActivity = activity;
		mPauseExpected = false;
		if (mBackgroundDetectionTimer != null)
		{
			mBackgroundDetectionTimer.cancel(); // no problem if it has not run yet
			mBackgroundDetectionTimer = null;
			mAppState = AppState.FOREGROUND;
		}
		else if (mAppState != AppState.FOREGROUND)
		{
			handleForeground();
		}
	}

	/**
	 * Arms at most one timer, and only in the foreground. Example: pause at 0 ms and resume at
	 * 1000 ms cancels it; with no resume by 4000 ms handleBackground runs.
	 */
	public void pause(Activity activity)
	{
		Log.d("UI", "pause " + activity.getClass().getSimpleName());
		if (mAppState == AppState.FOREGROUND && mBackgroundDetectionTimer == null && !mPauseExpected)
		{
			final Timer timer = new Timer();
			mBackgroundDetectionTimer = timer;
			mBackgroundDetectionTimer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					timer.cancel();
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// If a resume cancelled or replaced this timer after the runnable was
							// posted, the field no longer matches and the runnable does nothing.
							if (mBackgroundDetectionTimer != timer)
								return;
							handleBackground();
							mBackgroundDetectionTimer = null;
						}
					});
				}

			}, BACKGROUND_DETECTION_DELAY);
		}
	}

	/**
	 * Only destroying the tracked start activity clears both references.
	 */
	public void destroy(Activity activity)
	{
		Log.d("UI", "destroy " + activity.getClass().getSimpleName());
		if (activity == mStartActivity)
		{
			mStartActivity = null;
			mResumeActivity = null;
		}
	}

	/**
	 * From CLOSED, shows the splash screen and reconnects only if autoconnect is on; from
	 * BACKGROUND, reconnects at once. Both paths then set the filter and discover.
	 */
	private void handleForeground()
	{
		Log.d("UI", "FOREGROUND");

		if (mAppState == AppState.CLOSED)
		{
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("UI", "startActivity SplashScreen");
					mResumeActivity.startActivity(new Intent(
							mResumeActivity,
							EmasApplication.getUiFactory().getSplashActivityClass()));
				}
			};

			if (mActivityStartedFromBackground)
			{
				Log.i("UI", "postDelayed");
				mHandler.postDelayed(runnable, 200);
			}
			else
				runnable.run();

			// Set before connect(), whose startDiscoverty call would otherwise open the discovery
			// screen over the splash screen.
			setReconnectAwaited(true);

			// only autoconnect if preference is set
			if (getAutoconnectPreference())
				connect(false);
		}
		else
			connect(false);

		// The filter must be in place before discovery starts.
		setupFilter();
		mMiddleware.getDeviceConnection().discoverDevices();

		mAppState = AppState.FOREGROUND;
	}

	/**
	 * Prefers the device the middleware is already connecting to, falling back to the stored one;
	 * skips connecting if there is none or its IP is flagged unexpected. startDiscoverty runs in
	 * every case.
	 */
	protected void connect(boolean delayed)
	{
		Log.d("ConnectionManagement", "connect");

		AAMInfoSingleDevice device = mMiddleware.getDeviceConnection().getConnectingDevice();

		if (device == null)
			device = loadDevice();

		if (device != null && !device.isUnexpectedIp())
		{
			if (delayed)
				doConnectDelayed(device);
			else
				mMiddleware.getDeviceConnection().connect(device);
		}

		startDiscoverty();
	}

	/**
	 * At most one reconnect is pending; a call while one waits is ignored and keeps the first
	 * device. The task clears the field before connecting.
	 */
	private void doConnectDelayed(final AAMInfoSingleDevice aDevice)
	{
		if (mDelayedConnectTimer == null)
		{
			mDelayedConnectTimer = new Timer();
			mDelayedConnectTimer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					mDelayedConnectTimer = null;
					mMiddleware.getDeviceConnection().connect(aDevice);
				}
			}, DELAYED_CONNECT_INTERVAL);
		}
	}

	private void cancelConnectDelayed()
	{
		if (mDelayedConnectTimer != null)
		{
			mDelayedConnectTimer.cancel();
			mDelayedConnectTimer = null;
		}
	}

	/**
	 * One single-entry map per manufacturer string, e.g. two names give a list of two maps, each
	 * under AAMFilterManufacturer.
	 */
	private void setupFilter()
	{
		List<Map<String, Object>> filter = new ArrayList<Map<String, Object>>();

		for (String name : mMiddleware.getContext().getResources().getStringArray(R.array.manufacturers))
		{
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("AAMFilterManufacturer", name);
			filter.add(m);
		}

		mMiddleware.getDeviceConnection().setDeviceFilter(filter);
	}

	/**
	 * Drops the resumed activity, so later discovery or splash launches need a new resume.
	 */
	public void handleBackground()
	{
		Log.d("UI", "BACKGROUND");
		mAppState = mAppStarted ? AppState.BACKGROUND : AppState.CLOSED;
		mResumeActivity = null;

		mMiddleware.getDeviceConnection().cancelDiscoverDevices();
		mMiddleware.getDeviceConnection().disconnect();
		cancelConnectDelayed();
	}

	/**
	 * Nothing is stored without a connected device; apply() updates memory at once and writes to
	 * disk asynchronously.
	 */
	protected void storeCurrentDevice()
	{
		AAMInfoSingleDevice device = mMiddleware.getDeviceConnection().getConnectedDevice();
		if (device != null)
		{
			SharedPreferences.Editor editor = mMiddleware
					.getContext()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
					.edit();

			editor.putString(PREF_UUID, device.getUuid());
			editor.putString(PREF_IP, device.getIp());
			editor.putString(PREF_FRIENDLY_NAME, device.getFriendlyName());
			editor.putString(PREF_MODEL_NAME, device.getModelName());
			editor.putString(PREF_MANUFACTURER, device.getManufacturer());
			editor.putString(PREF_MAC, device.getMac());

			editor.apply();
		}
	}

	/**
	 * The IP alone decides whether a stored device exists; the other fields may come back null.
	 */
	private AAMInfoSingleDevice loadDevice()
	{
		SharedPreferences preferences = mMiddleware
				.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String uuid = preferences.getString(PREF_UUID, null);
		String ip = preferences.getString(PREF_IP, null);
		String friendlyName = preferences.getString(PREF_FRIENDLY_NAME, null);
		String modelName = preferences.getString(PREF_MODEL_NAME, null);
		String manufacturer = preferences.getString(PREF_MANUFACTURER, null);
		String mac = preferences.getString(PREF_MAC, null);

		return ip != null ? new AAMInfoSingleDevice(uuid, ip, friendlyName, modelName, manufacturer, mac) : null;
	}

	public static boolean getAutoconnectPreference()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(EmasApplication.getMiddleware().getContext());
		// Defaults to true when the user never set it.
		return sharedPref.getBoolean("generalAutoconnect", true);
	}

	/**
	 * Opens discovery with extra "auto" only if an activity is resumed, it is not already a
	 * DiscoveryScreen, and no reconnect is awaited.
	 */
	public void startDiscoverty()
	{
		if (mResumeActivity != null && !(mResumeActivity instanceof DiscoveryScreen) && !mReconnectAwaited)
		{
			Log.d("UI", "startActivity DiscoveryScreen");
			Intent i = new Intent(
					mResumeActivity,
					EmasApplication.getUiFactory().getDiscoveryActivityClass());
			i.putExtra("auto", true);
			mResumeActivity.startActivity(i);
		}
	}

	public void setReconnectAwaited(boolean awaited)
	{
		mReconnectAwaited = awaited;
	}

	public void goHome()
	{
		if (mStartActivity != null && !mReconnectAwaited)
			EmasApplication.getUiFactory().goHome(mStartActivity);
	}

	public void setPauseExpected(boolean pauseExpected)
	{
		mPauseExpected = pauseExpected;
	}
}
