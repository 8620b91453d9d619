/*
 * Shows raw DAB tuner state for debugging. start subscribes to play-changed notifications and stop
 * cancels them, and each notification reruns updatePlayView. For a DAB play object,
 * updatePlaySourceView then copies frequency, signal strength, labels, PTY text and tune status
 * into the screen. Numeric PTY and status codes are turned into resource strings.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayDABDebugScreen;
import com.mellelin.emaslib.middleware.AAMPlayDAB;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.util.Log;

/**
 * Controller for PlayDABDebug view.
 * It handles only PlayDABDebug.
 */
public class PlayDABDebugController extends BasePlayController {

    PlayDABDebugScreen mView;

    BroadcastReceiver mPlayChangeReceiver;

    public PlayDABDebugController(PlayDABDebugScreen playDABDebugScreen) {
        super(playDABDebugScreen);

        mView = playDABDebugScreen;

        // A notification only logs and triggers a full view refresh; the intent's contents are not
        // read.
        mPlayChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("PlayDABDebugController", "DATA_PLAY_CHANGED");
                updatePlayView();
            }
        };
    }

    @Override
    public void start() {
        super.start();

        mMiddleware.getNotification().receive(mPlayChangeReceiver, "DataPlayChanged");
    }

    @Override
    public void stop() {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mPlayChangeReceiver);
    }

    @Override
    protected void updatePlaySourceView(AAMSource aamSource) {
        super.updatePlaySourceView(aamSource);

        // Tests the inherited play object rather than the source passed in.
        if (mPlay instanceof AAMPlayDAB) {
            AAMPlayDAB playDAB = (AAMPlayDAB)mPlay;

            mView.setCurrentFrequency(playDAB.getCurrentFrequency());
            mView.setSignalStrength(playDAB.getSignalStrength());
            mView.setLabel(playDAB.getLabel());
            mView.setShortLabel(playDAB.getShortLabel());
            mView.setDynamicLabel(playDAB.getDynamicLabel());
            // A null PTY or status text reaches the screen setters unchanged.
            mView.setPTY(getPtyTextByCode(playDAB.getPty()));
            mView.setTuneStatus(getTuneStatusText(playDAB.getTuneStatus()));
        }
    }

    /**
     * Uses the code as an index into the PTY string array. A code at or past the array length
     * gives null.
     */
    private String getPtyTextByCode(int ptyCode) {
        String[] stringItems = mView.getResources().getStringArray(R.array.radio_pty_list);
        String ptyText = null;
        if (ptyCode < stringItems.length) {
            ptyText = stringItems[ptyCode];
        }

        return ptyText;
    }

    /**
     * Status codes other than 0 to 2 give null.
     */
    private String getTuneStatusText(int status) {
        // 0 = idle, 1 = tuned, 2 = decoding
        switch(status) {
            case 0:
                return mView.getActivity().getResources().getString(R.string.play_dab_tune_status_idle);
            case 1:
                return mView.getActivity().getResources().getString(R.string.play_dab_tune_status_tuned);
            case 2:
                return mView.getActivity().getResources().getString(R.string.play_dab_tune_status_decoding);
        }

        return null;
    }
}
