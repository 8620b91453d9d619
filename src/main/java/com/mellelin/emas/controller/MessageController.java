/*
 * Shows host messages in a separate activity and forwards the user's answers to the middleware. A
 * "MessageChanged" notification launches the host message activity only while the middleware is in
 * one of the two message states. registerMessageDialog stores that activity so it can be finished
 * later, which happens when a "StateChanged" notification reports previous state 5 or 8. Answers
 * return through dismissSimple with 1 or 2, or through dismissString with a string, including the
 * OAuth results from the web login screen.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.view.WebScreen;
import com.mellelin.emas.view.dialog.HostMessageDialog;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMMessage;
import com.mellelin.emaslib.util.Log;

public class MessageController extends BaseController {

    HostMessageDialog mMessageDialog;
    MessageReceiver mMessageReceiver = new MessageReceiver();
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();

    @Override
    public void start() {
        mMiddleware.getNotification().receive(mMessageReceiver, "MessageChanged");
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
    }

    @Override
    public void stop() {
        mMiddleware.getNotification().cancelReceive(mMessageReceiver);
        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
    }

    /**
     * Returns the registered dialog, or null before registerMessageDialog has been called.
     */
    @Override
    protected Activity getActivity() {
        return mMessageDialog;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a non-activity context,
     * which the middleware context may be.
     */
    private void showMessage() {
        Intent msgEvent = new Intent(mMiddleware.getContext(), EmasApplication.getUiFactory().getHostMessageActivityClass());
        msgEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMiddleware.getContext().startActivity(msgEvent);
    }

    /**
     * Does nothing until a dialog has registered; the reference is kept after finish.
     */
    private void closeMessage() {
        if (mMessageDialog != null) {
            mMessageDialog.finish();
        }
    }

    public void registerMessageDialog(HostMessageDialog dialog) {
        mMessageDialog = dialog;
    }

    public AAMMessage getCurerntMessage() {
        return mMiddleware.getMessage();
    }

    /**
     * messageYes sends 1 and messageNo sends 2 to dismissSimple.
     */
    public void messageYes() {
        Log.d("BaseController", "messageYes");
        mMiddleware.getMessage().dismissSimple(1);
    }

    public void messageNo() {
        Log.d("BaseController", "messageNo");
        mMiddleware.getMessage().dismissSimple(2);
    }

    public void dismissMessage(String result) {
        Log.d("BaseController", "dismissMessage " + result);
        mMiddleware.getMessage().dismissString(result);
    }

    /**
     * Opens the web screen in OAuth mode with the service as its title and the login URL to load;
     * oauthSuccess and oauthCancel close the pending message with "finish" or "cancel".
     */
    public void loginOauth(String service, String loginUrl) {
        Intent webViewIntent = new Intent(mMiddleware.getContext(), WebScreen.class);
        webViewIntent.putExtra(WebScreen.KEY_TITLE, service);
        webViewIntent.putExtra(WebScreen.KEY_URL, loginUrl);
        webViewIntent.putExtra(WebScreen.KEY_OAUTH, true);
        webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMiddleware.getContext().startActivity(webViewIntent);
    }

    public void oauthSuccess() {
        dismissMessage("finish");
    }

    public void oauthCancel() {
        dismissMessage("cancel");
    }

    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BaseSettingsController", "STATE_CHANGED");
            // Only the previous state is read; the fallback 255 matches neither 5 nor 8, so a
            // missing extra closes nothing.
            short oldState = intent.getShortExtra("AAMPreviousState",
                (short) 255);
            if ((oldState == 5)
                || (oldState == 8)) {
                closeMessage();
            }
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MessageController", "MESSAGE_CHANGED");
            // The current state is checked rather than the notification's contents, so a message
            // change outside the two message states opens nothing.
            if ((mMiddleware.getCurrentState() == AAMEnum.STATE_MESSAGE)
                || (mMiddleware.getCurrentState() == AAMEnum.STATE_SE_DMP_MESSAGE)) {
                showMessage();
            }
        }
    }
}
