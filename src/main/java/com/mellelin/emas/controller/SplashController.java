package com.mellelin.emas.controller;

import android.app.Activity;
import android.os.Handler;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.SplashScreen;
import com.mellelin.emaslib.middleware.AAMEnum;

/**
 * Splash screen without a cancel option: a fixed 2 s timeout unless a connection arrives first.
 */
public class SplashController extends BaseController {

    SplashScreen mView;
    Runnable mSplashTimeoutTask, mGoHomeTask;
    Handler mHandler;

    private static final int SPLASH_DELAY = 2000;
    private static final int GO_HOME_DELAY = 2000;

    /**
     * Default constructor
     *
     * @param view The reference to the view
     */
    public SplashController(SplashScreen view) {
        mView = view;

        mHandler = new Handler();
        mSplashTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // When timeout has elapsed, no reconnect is awaited anymore and we start a discovery
                EmasApplication.getConnectionManagement().setReconnectAwaited(false);
                EmasApplication.getConnectionManagement().startDiscoverty();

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

        // Sets splash screen for number of seconds, then continue.
        mHandler.postDelayed(mSplashTimeoutTask, SPLASH_DELAY);
        // Paired with pause(mView) in stop().
        EmasApplication.getConnectionManagement().resume(mView);

        // If we are already connected, we go to home screen instead
        if (mMiddleware.getDeviceConnection().getConnectionState() == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
            // The timeout posted above stays queued here; only handleConnectionChanged() or stop()
            // removes it.
            mGoHomeTask.run();
        }
    }

    @Override
    public void stop() {
        super.stop();

        EmasApplication.getConnectionManagement().pause(mView);
        // Clears both pending tasks so none fires after the activity stopped.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected Activity getActivity() {
        return mView;
    }

    @Override
    protected void handleConnectionChanged(int connectionState) {
        if (connectionState == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
            // Tear splash screen down if we get connected
            mHandler.removeCallbacks(mSplashTimeoutTask);
            // Cancel the timeout before going home so no discovery starts once connected.
            mHandler.postDelayed(mGoHomeTask, GO_HOME_DELAY);
        }
    }
}
