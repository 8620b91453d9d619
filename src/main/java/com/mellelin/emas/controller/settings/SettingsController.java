/*
 * Keeps the settings screen's device settings button in step with the middleware state. The button
 * is enabled in every state except not connected and standby. start checks the state once and
 * registers for "StateChanged" notifications, each of which checks it again. stop cancels that
 * registration.
 */
package com.mellelin.emas.controller.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.view.settings.SettingsScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.util.Log;

/**
 * Controller for the Settings Option Screen
 */
public class SettingsController extends BaseController{
    /** Related {@link SettingsScreen}*/
    SettingsScreen mView;

    /** Listener for state machine changes*/
    StateChangeReceiver mStateChangeReceiver;

    public SettingsController(SettingsScreen view) {
        mView = view;

        // The receiver is created once, so start and stop register and cancel the same instance.
        mStateChangeReceiver = new StateChangeReceiver();
    }

    /**
     * Inherit
     */
    @Override
    public void start() {
        super.start();

        // Registering before the first read means a state change that happens right after the read
        // still triggers another update.
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");

        updateDeviceSettings();
    }

    /**
     * Inherit
     */
    @Override
    public void stop() {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
    }

    /**
     *
     * @return the SettingsScreen
     */
    @Override
    protected Activity getActivity() {
        return mView;
    }

    /**
     * Enables/disables Device Settings Button
     */
    private void updateDeviceSettings(){
        short deviceState = mMiddleware.getCurrentState();
        // Only these two states disable the button. For example, STATE_STANDBY gives false, and
        // any other value, including one not listed in AAMEnum, gives true.
        boolean enabled = deviceState != AAMEnum.STATE_NOT_CONNECTED && deviceState != AAMEnum.STATE_STANDBY; 
        mView.setDeviceSettingsEnabled(enabled);
    }

    private class StateChangeReceiver extends BroadcastReceiver{
        /**
         * Set Enabled Status of the device settings depending on the current state
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("SettingsController", "STATE_CHANGED");
            // The state is read fresh from the middleware instead of from the intent, so the
            // notification's payload is not used.
            updateDeviceSettings();
        }
    }
}
