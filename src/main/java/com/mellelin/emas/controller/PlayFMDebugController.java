/*
 * Debug FM screen with manual tuning. start subscribes to play-changed notifications and stop
 * cancels them; each notification reruns updatePlayView. That refresh copies tuner state into the
 * screen and caches the FM play object that the step, scan and tune methods act on. While manual
 * tuning is active the refresh is skipped, so incoming updates do not move the manual tune
 * control. Progress values map to frequencies on a fixed grid of 50.
 */
package com.mellelin.emas.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.PlayFMDebugScreen;
import com.mellelin.emaslib.middleware.AAMPlayFM;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.util.Log;

/**
 * Controller for PlayFMDebug view.
 * It handles only PlayFMDebug.
 */
public class PlayFMDebugController extends BasePlayController {

    PlayFMDebugScreen mView;

    BroadcastReceiver mPlayChangeReceiver;

    /**
     * Bounds and step of the manual tune range. Progress p maps to 87500 + 50 × p, so 98500 is
     * progress 220.
     */
    public static final long FM_FREQUENCY_MIN = 87500;
    public static final long FM_FREQUENCY_MAX = 108000;
    public static final long FM_FREQUENCY_STEP = 50;

    /**
     * True between startManualTune and stopManualTune; it blocks the refresh in
     * updatePlaySourceView.
     */
    boolean mManualTuningActive;
    /**
     * Stays null until a refresh sees an FM play object, and the tuner commands do nothing until
     * then.
     */
    AAMPlayFM mPlayFM;

    public PlayFMDebugController(PlayFMDebugScreen playScreen) {
        super(playScreen);

        mView = playScreen;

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

        // The play object is cached only by a refresh that sees FM while manual tuning is off.
        if (mPlay instanceof AAMPlayFM && !mManualTuningActive) {
            mPlayFM = (AAMPlayFM)mPlay;

            mView.setCurrentFrequency(mPlayFM.getCurrentFrequency());
            mView.setManualTuneProgress(convertToManualTuneProgress(mPlayFM.getCurrentFrequency()));
            mView.setSignalStrength(mPlayFM.getSignalStrength());
            mView.setPTY(getPtyTextByCode(mPlayFM.getPty()));
            mView.setProgramServiceName(mPlayFM.getProgramServiceName());
            mView.setRadioText(mPlayFM.getRadioText());
            mView.setTuneStatus(getTuneStatusText(mPlayFM.getTuneStatus()));
        }
    }

    private String getPtyTextByCode(int ptyCode) {
        String[] stringItems = mView.getResources().getStringArray(R.array.radio_pty_list);
        String ptyText = null;
        // A code at or past the array length gives null.
        if (ptyCode < stringItems.length) {
            ptyText = stringItems[ptyCode];
        }

        return ptyText;
    }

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

    /**
     * Step and scan calls go straight to the cached FM object.
     */
    public void stepDown() {
        if (mPlayFM != null) {
            mPlayFM.stepDown();
        }
    }

    public void stepUp() {
        if (mPlayFM != null) {
            mPlayFM.stepUp();
        }
    }

    public void scanDown() {
        if (mPlayFM != null) {
            mPlayFM.scanDown();
        }
    }

    public void scanUp() {
        if (mPlayFM != null) {
            mPlayFM.scanUp();
        }
    }

    public void startManualTune() {
        mManualTuningActive = true;
    }

    public void stopManualTune() {
        mManualTuningActive = false;
    }

    /**
     * The displayed frequency comes from the given progress, while the tune request converts the
     * screen's current manual tune progress.
     */
    public void manualTuneChanged(int manualTuneProgress) {
        mView.setCurrentFrequency(convertFromManualTuneProgress(manualTuneProgress));

        if (mPlayFM != null) {
            mPlayFM.tuneToFrequency(convertFromManualTuneProgress(mView.getManualTuneProgress()));
        }
    }

    // VIEW LOGIC
    public int getManualTuneProgressMax() {
        // (108000 − 87500) / 50 = 410, the number of steps across the range.
        return (int)((FM_FREQUENCY_MAX - FM_FREQUENCY_MIN) / FM_FREQUENCY_STEP);
    }

    private int convertToManualTuneProgress(long frequency) {
        // Integer division drops a partial step, so 98520 maps to progress 220, the same as 98500.
        return (int)((frequency - FM_FREQUENCY_MIN) / FM_FREQUENCY_STEP);
    }

    private long convertFromManualTuneProgress(int progress) {
        // Inverse of the mapping above on grid points; for example, progress 410 gives 108000.
        return progress * FM_FREQUENCY_STEP + FM_FREQUENCY_MIN;
    }
}
