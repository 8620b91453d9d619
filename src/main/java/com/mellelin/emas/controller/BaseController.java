/*
 * Base for screen controllers that listen to middleware notifications and show brief messages over
 * the current activity. start registers three broadcast receivers for connection, error and busy
 * notifications. stop cancels them and drops the message dialog, so the two calls must be paired.
 * Incoming intents are unpacked into their extras and dispatched to protected hooks that
 * subclasses override; here only the connecting state and connection errors produce a message.
 * Messages go through one lazily created dialog per started period, shown on the UI thread and
 * hidden by a one-shot timer.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.middleware.AAMSourcePlayqueue;
import com.mellelin.emaslib.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for all controllers.
 */
public abstract class BaseController {

    /**
     * Display time in milliseconds for brief messages, such as the connecting state or a blocked
     * master request.
     */
    private static final int SHORT_DELAY = 2000;

    /**
     * Display time in milliseconds for messages that need longer reading, such as the not-master
     * and cannot-connect errors.
     */
    private static final int LONG_DELAY = 3500;

    /** The middleware. */
    protected AAMMain mMiddleware = EmasApplication.getMiddleware();

    /** Whether the controller is started or stopped. */
    boolean mStarted;

    /** The receiver for device connection notifications. */
    ConnectionReceiver mConnectionReceiver = new ConnectionReceiver();

    /** The receiver for error notifications. */
    ErrorReceiver mErrorReceiver = new ErrorReceiver();

    /** The receiver for busy/not busy notifications. */
    BusyReceiver mBusyReceiver = new BusyReceiver();

    /**
     * Created on the first message and reused for later ones until stop clears it, so a restarted
     * controller builds a new dialog for whatever activity it has then.
     */
    Dialog mNotificationDialog;

    /**
     * Message view inside the layout of mNotificationDialog; assigned in the same step, so it is
     * non-null whenever the dialog is.
     */
    TextView mNotificationTextView;

    /**
     * Constructor.
     */
    public BaseController() {
    }

    /**
     * Starts the controller.
     */
    public void start() {
        // Receivers are subscribed by notification name, and stop must cancel these same
        // instances, which is why they live in fields rather than being created here.
        mMiddleware.getNotification().receive(mConnectionReceiver, "DeviceConnectionChanged");
        mMiddleware.getNotification().receive(mErrorReceiver, "Error");
        mMiddleware.getNotification().receive(mBusyReceiver, "Busy");
        mStarted = true;
    }

    /**
     * Stops the controller.
     */
    public void stop() {
        mMiddleware.getNotification().cancelReceive(mConnectionReceiver);
        mMiddleware.getNotification().cancelReceive(mErrorReceiver);
        mMiddleware.getNotification().cancelReceive(mBusyReceiver);
        // Dismissed before the references are dropped; otherwise a visible dialog would stay on
        // screen with nothing left to hide it.
        hideNotification();
        mNotificationDialog = null;
        mNotificationTextView = null;
        mStarted = false;
    }

    /**
     * Returns a value indicating whether the controller is currently started.
     * 
     * @return whether the controller is currently started
     */
    public boolean isStarted() {
        return mStarted;
    }

    protected abstract Activity getActivity();

    /**
     * Only state 1 yields a message. For any other state, text stays 0 and nothing is shown, so
     * state 2, for example, is only logged. Subclasses override this to react to more states.
     */
    protected void handleConnectionChanged(int state) {
        Log.d(getClass().getSimpleName(), "handleConnectionChanged state=" + state);
        int text = 0;
        // state 1: connecting
        if (state == 1) {
            text = R.string.state_connecting;
        }
        if (text != 0) {
            Log.d(getClass().getSimpleName(), "makeText");
            showNotification(text, SHORT_DELAY);
        }
    }

    /**
     * Routes by the error source code to one hook per source. A source missing from the intent
     * arrives as 0 and, like any value outside 1 to 7, falls to default and is ignored. Only
     * sources 1 and 2 receive the operation details.
     */
    protected void handleError(int source, int errorCode, String errorDescription, int operationId, String operation) {
        switch (source) {
        case 3:
            handleConnectionError(errorCode, errorDescription);
            break;
        case 7:
            handleSettingsError(errorCode, errorDescription);
            break;
        case 5:
            handleNetAPILayerError(errorCode, errorDescription);
            break;
        case 6:
            handleTunnelLayerError(errorCode, errorDescription);
            break;
        case 4:
            handleDeviceDiscoveryError(errorCode, errorDescription);
            break;
        case 1:
            handleNetAPIError(errorCode, errorDescription, operationId, operation);
            break;
        case 2:
            handleDeviceError(errorCode, errorDescription, operationId);
            break;
        default:
            break;
        }
    }

    /**
     * These empty hooks let a subclass handle only the error sources it cares about.
     */
    protected void handleSettingsError(int errorCode, String errorDescription) {
    }

    protected void handleNetAPILayerError(int errorCode, String errorDescription) {
    }

    protected void handleTunnelLayerError(int errorCode, String errorDescription) {
    }

    protected void handleDeviceDiscoveryError(int errorCode, String errorDescription) {
    }

    protected void handleNetAPIError(int errorCode, String errorDescription, int operationId, String operation) {
    }

    protected void handleDeviceError(int errorCode, String errorDescription, int operationId) {
    }

    /**
     * Code 4 shows the not-master message for LONG_DELAY and code 5 the blocked-request message
     * for SHORT_DELAY. Every other code, including 0 from a missing extra, shows the generic
     * cannot-connect message.
     */
    protected void handleConnectionError(int errorCode, String errorDescription) {
        Log.d(getClass().getSimpleName(), "handleConnectionError");
        if (errorCode == 4) {
            showNotification(R.string.error_not_master, LONG_DELAY);
        }
        else if (errorCode == 5) {
            showNotification(R.string.error_request_master_blocked, SHORT_DELAY);
        }
        else {
            showNotification(R.string.error_can_not_connect, LONG_DELAY);
        }
    }

    protected void handleBusy(boolean networkBusy) {
        // Override this method to handle network busy notifications from
        // middleware.
    }

    /**
     * Call this whenever there is user activity.
     */
    public void userActivity() {
        mMiddleware.sendUserActivityInfo();
    }

    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which handleConnectionChanged only logs.
            int state = intent.getIntExtra("AAMConnectionState", 0);
            handleConnectionChanged(state);
        }
    }

    private class ErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errorSource = intent.getIntExtra("AAMErrorSource", 0);
            int errorCode = intent.getIntExtra("AAMErrorCode", 0);
            Log.d("UI", "ERROR " + errorCode);
            // String extras are null when absent and are passed on as null.
            String errorDescription = intent.getStringExtra("AAMErrorDescription");
            int operationID = intent.getIntExtra("AAMOperationID", 0);
            String operation = intent.getStringExtra("AAMOperation");
            handleError(errorSource, errorCode, errorDescription, operationID, operation);
        }
    }

    private class BusyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean networkBusy = intent.getBooleanExtra("AAMBusy", false);
            Log.d("UI", "BUSY " + networkBusy);
            handleBusy(networkBusy);
        }
    }

    /**
     * Returns the standby indicator text.
     * 
     * @return the standby indicator text
     */
    public String getStandbyIndicator(Context context) {
        String friendlyName = mMiddleware.getDeviceConnection().getConnectedDevice().getFriendlyName();
        // The message names the connected device when it has a non-empty friendly name; a null or
        // empty name falls back to the generic standby text.
        if (friendlyName != null && friendlyName.length() > 0) {
            return context.getResources().getString(R.string.state_standby, friendlyName);
        }
        else {
            return context.getResources().getString(R.string.state_standby_default);
        }
    }

    public AAMSourcePlayqueue getPlayqueueSource() {
        return mMiddleware.getSources().getPlayqueueSource();
    }

    /**
     * Static, so callers without a controller can read it. Returns null when the middleware has no
     * playqueue source, otherwise that source's custom name.
     */
    public static String getPlayqueueSourceName() {
        AAMMain middleware = EmasApplication.getMiddleware();
        String name;
        if (middleware.getSources().getPlayqueueSource() != null) {
            name = middleware.getSources().getPlayqueueSource().getCustomName();
        }
        else {
            name = null;
        }
        return name;
    }

    /**
     * Same null rule as getPlayqueueSourceName, but reads the name of the queue currently in use.
     */
    public static String getCurrentQueueName() {
        AAMMain middleware = EmasApplication.getMiddleware();
        AAMSourcePlayqueue queueSource = middleware.getSources().getPlayqueueSource();
        String name = null;
        if (queueSource != null) {
            name = queueSource.getCurrentQueueName();
        }
        return name;
    }

    /**
     * Callable from any thread, including broadcast receivers, because the dialog work is posted
     * to the UI thread. Without an activity, the message is dropped.
     */
    private void showNotification(final int resId, final int duration) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Checked inside the runnable because the activity may start finishing after
                    // the post, and a dialog cannot be shown on it then.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Builds the dialog only on first use; if getActivity returns null at that
                    // point, the dialog stays null and nothing is shown.
                    createNotificationDialog();
                    if (mNotificationDialog != null) {
                        mNotificationTextView.setText(activity.getText(resId));
                        mNotificationDialog.show();
                        // Each show schedules its own hide after duration milliseconds, for
                        // example 2000 for SHORT_DELAY.
                        cancelNotificationAfterDelay(duration);
                    }
                }
                catch (Exception e) {
                    Log.i("BaseController", "Error while showing notification");
                }
            }
        });
    }

    private void hideNotification() {
        // Does nothing when no dialog exists; any exception from dismiss is logged and swallowed.
        try {
            if (mNotificationDialog != null) {
                mNotificationDialog.dismiss();
            }
        }
        catch (Exception e) {
            Log.i("BaseController", "Error while hiding notification");
        }
    }

    private void cancelNotificationAfterDelay(final int milliSeconds) {
        // Each message gets a new Timer with its own thread; the task cancels the timer after its
        // single run so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                hideNotification();
                timer.cancel();
            }
        }, milliSeconds);
    }

    private void createNotificationDialog() {
        if (mNotificationDialog == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The dialog is bound to the activity current at first use and kept until stop.
            mNotificationDialog = new Dialog(activity);
            Window dialogWindow = mNotificationDialog.getWindow();
            // These window flags make it behave like a toast: the screen behind is not dimmed, and
            // touches outside the dialog reach the activity underneath.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // requestWindowFeature must come before setContentView, or the platform throws.
            mNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.transient_notification, null);
            mNotificationDialog.setContentView(view);
            // The inflated layout must contain a view with id message, or the later setText in
            // showNotification fails inside its catch.
            mNotificationTextView = (TextView)view.findViewById(R.id.message);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window attributes ask for bottom-centre placement with a vertical offset of 100
            // pixels.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.y = 100;
        }
    }
}
