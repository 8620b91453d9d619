package com.mellelin.emas.controller;

import android.app.Activity;
import android.os.Handler;

import com.mellelin.emas.ConnectionManagement;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.SplashConnectingScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMInfoSingleDevice;

/**
 * A special version of the splash screen controller which shows the device currently being
 * connected and is cancelable.
 */
public class SplashConnectingController extends BaseController {
    /**
     * Delays in milliseconds: 2 s before going home, 10 s timeout when auto-connecting, 2 s
     * otherwise.
     */
    private static final int GO_HOME_DELAY = 2000;
    private static final int SPLASH_DELAY_AUTO_CONNECT = 10000;
    private static final int SPLASH_DELAY = 2000;
    SplashConnectingScreen mView;
    Runnable mSplashTimeoutTask, mGoHomeTask;
    Handler mHandler;

    /**
     * Default constructor
     *
     * @param view The reference to the view
     */
    public SplashConnectingController(SplashConnectingScreen view) {
        mView = view;

        mHandler = new Handler();
        // Also run directly by onCancelClick(), so cancelling and timing out end the same way.
        mSplashTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // When timeout has elapsed, no reconnect is awaited anymore,
                EmasApplication.getConnectionManagement().setReconnectAwaited(false);
                // start device discovery.
                EmasApplication.getConnectionManagement().startDiscoverty();
                // The splash closes without going home; discovery takes over.
                mView.finish();

            }
        };
        mGoHomeTask = new Runnable() {
            @Override
            public void run() {
                MainScreen.goHome(mView);
            }
        };
    }

    @Override
    public void start() {
        super.start();

        // Connection state 4 counts as connected: go home at once, without posting the timeout or
        // changing cancelability.
        if (mMiddleware.getDeviceConnection().getConnectionState() == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
            mGoHomeTask.run();
            return;
        }

        boolean isAutoConnectMode = isAutoConnectMode();

        // Sets splash screen for number of seconds, then continue.
        mHandler.postDelayed(mSplashTimeoutTask, isAutoConnectMode ?
                SPLASH_DELAY_AUTO_CONNECT : SPLASH_DELAY);

        // Make spash screen cancelable if auto connect mode is used
        mView.setSplashCancelable(isAutoConnectMode);

        // Show currently connecting device in case we are expecting to connect to a specific peripheral
        if (isAutoConnectMode) {
            updateConnectingDevice();
        }
    }

    /**
     * Returns whether or not we are in autoconnect mode.
     *
     * @return true if we are in autoconnect mode, false if not.
     */
    private boolean isAutoConnectMode() {
        boolean autoConnectMode = ConnectionManagement.getAutoconnectPreference();
        AAMInfoSingleDevice connectingDevice = mMiddleware.getDeviceConnection().getConnectingDevice();

        // Both the preference and a device being connected are needed; otherwise the short,
        // non-cancelable splash is used.
        return autoConnectMode && connectingDevice != null;
    }

    @Override
    public void stop() {
        super.stop();

        // Drops both pending tasks so neither the timeout nor going home fires after stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected Activity getActivity() {
        return mView;
    }

    /**
     * Errors are ignored here; the timeout or a later connection decides what happens.
     */
    @Override
    protected void handleConnectionError(int errorCode, String errorMessage) {
        // Nothing
    }

    @Override
    protected void handleConnectionChanged(int connectionState) {
        if (connectionState == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
            // Tear splash screen down if we get connected
            mHandler.removeCallbacks(mSplashTimeoutTask);
            // Remove the timeout first so discovery can't start once connected, then go home after
            // 2 s.
            mHandler.postDelayed(mGoHomeTask, GO_HOME_DELAY);
        }
    }

    /**
     * Show currently connecting device in UI.
     */
    private void updateConnectingDevice() {
        AAMInfoSingleDevice connectingDevice =
                mMiddleware.getDeviceConnection().getConnectingDevice();

        if (connectingDevice == null)
            return;

        mView.showConnectingDevice(connectingDevice.getFriendlyName());

    }

    /**
     * Called by the view if the cancel button is pressed in the view. We tear down the splash
     * screen and instead start discovery.
     */
    public void onCancelClick() {
        // The posted timeout task stays queued until stop() clears the handler.
        mSplashTimeoutTask.run();
    }
}
