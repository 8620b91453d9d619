/*
 * Relays Bluetooth pairing requests from the middleware to a dialog activity and sends the user's
 * answer back to the requesting source. A "BTPairingRequest" notification resolves its handle to a
 * source. Only a Bluetooth source is remembered in mSourceBluetooth and gets the pairing activity,
 * which is launched with the notification's extras. registerPairingRequestDialog stores that
 * activity, and a pairing response reply or any state change finishes it. enteredPin, pinShowed
 * and pinCompared all reply through mSourceBluetooth, so they depend on a request having arrived
 * first.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.view.dialog.PairingRequestDialog;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMSourceBluetooth;
import com.mellelin.emaslib.util.Log;

public class PairingRequestController extends BaseController {

    static final String TAG = "PairingRequestController";
    PairingRequestDialog mPairingRequestDialog;
    PairingRequestReceiver mPairingRequestReceiver = new PairingRequestReceiver();
    PairingResponseReplyReceiver mPairingResponseReplyReceiver = new PairingResponseReplyReceiver();
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
    /**
     * Set by the latest Bluetooth pairing request and kept afterwards; the reply methods use it
     * without a null check.
     */
    AAMSourceBluetooth mSourceBluetooth;

    @Override
    public void start() {
        mMiddleware.getNotification().receive(mPairingRequestReceiver,
            "BTPairingRequest");
        mMiddleware.getNotification().receive(mPairingResponseReplyReceiver,
            "BTPairingResponseReply");
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
    }

    @Override
    public void stop() {
        mMiddleware.getNotification().cancelReceive(mPairingRequestReceiver);
        mMiddleware.getNotification().cancelReceive(mPairingResponseReplyReceiver);
        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
    }

    @Override
    protected Activity getActivity() {
        return mPairingRequestDialog;
    }

    // ---------- PairingRequest dialog handling ------------------------------------------------

    private class PairingRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BT_PAIRING_REQUEST");
            // -1 is the fallback when the request carries no handle; whatever getSourceForHandle
            // returns, only a Bluetooth source goes on.
            short handle = intent.getShortExtra("handle", (short) -1);
            AAMSource source = mMiddleware.getSources().getSourceForHandle(handle);
            if (source instanceof AAMSourceBluetooth) {
                mSourceBluetooth = (AAMSourceBluetooth) source;
                showPairingRequest(intent);
            }
        }
    }

    private class PairingResponseReplyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BT_PAIRING_RESPONSE_REPLY");
            closePairingRequest();
        }
    }

    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "STATE_CHANGED");
            closePairingRequest();
        }
    }

    private void showPairingRequest(Intent intent) {
        Intent requestIntent = new Intent(mMiddleware.getContext(),
            EmasApplication.getUiFactory().getPairingRequestActivityClass());
        requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copies every extra of the notification, so the dialog receives the request details
        // unchanged.
        requestIntent.putExtras(intent);
        mMiddleware.getContext().startActivity(requestIntent);
    }

    /**
     * Runs on a response reply and on every state change; it does nothing until a dialog has
     * registered.
     */
    private void closePairingRequest() {
        if (mPairingRequestDialog != null) {
            mPairingRequestDialog.finish();
        }
    }

    public void registerPairingRequestDialog(PairingRequestDialog dialog) {
        mPairingRequestDialog = dialog;
    }

    /**
     * Replies with type 1 and the typed PIN.
     */
    public void enteredPin(String pin) {
        mSourceBluetooth.pairingResponse((byte) 1, true, pin);
    }

    /**
     * Replies with type 2 and passes true as its fixed second argument.
     */
    public void pinShowed() {
        mSourceBluetooth.pairingResponse((byte) 2, true, null);
    }

    /**
     * Also type 2, but passes the user's match result, so a mismatch sends false.
     */
    public void pinCompared(boolean same) {
        mSourceBluetooth.pairingResponse((byte) 2, same, null);
    }
}
