/*
 * Throttles slider updates: while a drag is in progress, a java.util.Timer started in
 * onStartTrackingTouch sends the latest progress to the listener every 250 ms on the timer's own
 * thread, and onStopTrackingTouch stops it and sends the final value. onShowDialog records the
 * starting value so onDialogCanceled can send it back. Example: a 600 ms drag sends updates at 250
 * and 500 ms, then once more on release.
 */
package com.mellelin.emas.controller.settings;

import android.widget.SeekBar;

import com.mellelin.emas.view.settings.SeekBarPreference;

import java.util.Timer;
import java.util.TimerTask;

public class SoundSeekBarPreferenceHandler implements SeekBarPreference.SeekBarPreferenceListener {

    final int VALUE_CHANGE_DELAY = 250;
    int mInitValue;

    int mCurrentValue;
    Timer mUpdateTimer;

    public static interface OnValueChangeListener {
        void onNewValue(int value);
    }

    OnValueChangeListener mListener;

    public SoundSeekBarPreferenceHandler(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mCurrentValue = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mListener.onNewValue(mCurrentValue);
            }
        }, VALUE_CHANGE_DELAY, VALUE_CHANGE_DELAY);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        mUpdateTimer.cancel();
        mListener.onNewValue(mCurrentValue);
    }

    public void onShowDialog(int value) {
        mInitValue = value;
        mCurrentValue = value;
    }

    public void onDialogCanceled() {
        mListener.onNewValue(mInitValue);
    }

}
