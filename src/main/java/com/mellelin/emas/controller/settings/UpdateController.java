/*
 * Drives the update settings screen. On start it picks an update source, requests that source's
 * info from the update setting, and listens for two notifications: one carries the source info or
 * an error code, the other signals an update state change. Source info becomes a formatted version
 * line. State changes toggle the spinner, Up navigation, the start button, the reconnect-awaited
 * flag and a dotted text indicator, which a Timer drives and posts back through a Handler. mState
 * tracks a disconnect/reconnect cycle during the update, deciding whether a reconnect sends the
 * user home or a tunnel error rebinds the setting by its handle; stop() unregisters both receivers
 * and cancels the timer.
 */
package com.mellelin.emas.controller.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.UpdateScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingUpdate;
import com.mellelin.emaslib.middleware.setting.AAMSettingUpdateInfo;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateController extends BaseSettingsController {

    /**
     * Starts as WAITING_DISCONNECT and start() resets it there; only handleConnectionChanged moves
     * it to WAITING_CONNECT, and only the tunnel-error path moves it back.
     */
    enum State
    {
        WAITING_DISCONNECT,
        WAITING_CONNECT
    }

    UpdateScreen mView;

    AAMSettingUpdate mSetting;

    /**
     * Source this screen shows and updates; info replies carrying any other source id are ignored
     * in handleUpdateSourceInfo.
     */
    int mCurrentSourceId;

    BroadcastReceiver mUpdateSourceInfoReceiver;

    BroadcastReceiver mUpdateStateReceiver;

    /**
     * Non-null only while the indicator runs; start and stop use null as their guard, so these
     * methods never keep two Timers alive at once.
     */
    Timer mUpdateProgressIndicator;

    /**
     * Bound to the looper of the thread that constructs the controller; timer ticks post their
     * view updates through it instead of touching the view from the Timer thread.
     */
    Handler mHandler = new Handler();

    /**
     * Number of dots shown after the indicator text, cycling from 0 to 4; advanced on the Timer
     * thread.
     */
    int mUpdateProgressIndicatorStep;

    /**
     * Milliseconds between ticks, so one full cycle of five frames (0 to 4 dots) takes 2.5
     * seconds.
     */
    private static final int UPDATE_PROGRESS_INDICATOR_PERIOD = 500;

    private static final int UPDATE_PROGRESS_INDICATOR_STEP_MIN = 0;

    private static final int UPDATE_PROGRESS_INDICATOR_STEP_MAX = 4;

    State mState = State.WAITING_DISCONNECT;

    public UpdateController(UpdateScreen updateScreen)
    {
        super();

        mView = updateScreen;

        // The cast requires the selected setting to be an AAMSettingUpdate; showUpdate selects one
        // before launching the screen.
        mSetting = (AAMSettingUpdate) mMiddleware.getSettings().getCurrentSetting();

        mUpdateSourceInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing error extra defaults to 0, which counts as success.
                int error = intent.getIntExtra("AAMUpdateSourceInfoError", 0);

                if (error == 0) {
                    int source_id = intent.getIntExtra("AAMUpdateSourceId", 0);
                    Bundle bundle = intent.getBundleExtra("AAMUpdateSourceInfo");

                    AAMSettingUpdateInfo info = new AAMSettingUpdateInfo(bundle);

                    handleUpdateSourceInfo(source_id, info);
                } else {
                    handleUpdateSourceInfoError(error);
                }
            }
        };

        mUpdateStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleUpdateState();
            }
        };
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingUpdate) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    public void start()
    {
        super.start();

        // A source_id extra, as put by UpdateSelectSourceController.selectSource, takes priority;
        // -1 means none was passed, so the setting's selected source is used.
        mCurrentSourceId = mView.getIntent().getIntExtra("source_id", -1);
        if (mCurrentSourceId == -1) {
            mCurrentSourceId = mSetting.getSelectedUpdateSource();
        }

        // getSourceTitle returns null for ids it does not know.
        mView.setSource(getSourceTitle(mView, mCurrentSourceId));
        mView.setProgressBarIndeterminateVisibility(true);

        // Asynchronous request; the reply reaches mUpdateSourceInfoReceiver, whose handlers hide
        // the spinner shown above.
        mSetting.getUpdateInfo(mCurrentSourceId);

        mMiddleware.getNotification().receive(mUpdateSourceInfoReceiver, "UpdateSourceInfo");
        mMiddleware.getNotification().receive(mUpdateStateReceiver, "UpdateState");

        mState = State.WAITING_DISCONNECT;
    }

    @Override
    public void stop()
    {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mUpdateSourceInfoReceiver);
        mMiddleware.getNotification().cancelReceive(mUpdateStateReceiver);

        // Cancelling here stops ticks from posting progress text to a stopped screen.
        stopUpdateProgressIndicator();
    }

    @Override
    protected void updateScreen() {
        // While state 2 is reported the spinner stays on and the base class's screen update is
        // skipped.
        if (isUpdateRunning()) {
            mView.setProgressBarIndeterminateVisibility(true);
        } else {
            super.updateScreen();
        }
    }

    public void startUpdate()
    {
        mSetting.startUpdate(mCurrentSourceId);
    }

    private void handleUpdateSourceInfo(int source_id, AAMSettingUpdateInfo info)
    {
        if (source_id == mCurrentSourceId) {
            // %02d pads month and day to two digits (month 4 prints as 04), and Locale.US keeps
            // ASCII digits on any device locale; major 3, minor 12, suffix b give a line starting
            // "3.12 b (".
            String str_info = String.format(Locale.US, "%d.%d %s (%d-%02d-%02d)", info.getVersionMajor(), info.getVersionMinor(),
                    info.getSuffix(), info.getYear(), info.getMonth(), info.getDay());

            mView.setUpdateInfo(str_info);
            mView.enableStartUpdate(true);

            mView.setProgressBarIndeterminateVisibility(false);
        }
    }

    private void handleUpdateSourceInfoError(int error)
    {
        // 0 means no message: unknown codes leave the old info text in place but still hide the
        // spinner.
        int stringId = 0;
        switch (error) {
            case 71: // invalid update source
                stringId = R.string.update_source_info_error_invalid_source;
                break;
            case 72: // no update file found
                stringId = R.string.update_source_info_error_no_file;
                break;
            default:
                break;
        }

        if (stringId != 0) {
            mView.setUpdateInfo(mView.getResources().getString(stringId));
        }

        mView.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Maps 1 and 2 to the USB and internet title strings and returns null for any other id;
     * UpdateSelectSourceController also uses it for its list.
     */
    public static String getSourceTitle(Context context, int sourceId)
    {
        String title = null;
        int stringId = 0;
        switch (sourceId) {
            case 1:
                stringId = R.string.update_source_usb;
                break;
            case 2:
                stringId = R.string.update_source_internet;
                break;
            default:
                break;
        }

        if (stringId != 0) {
            title = context.getResources().getString(stringId);
        }

        return title;
    }

    private void handleUpdateState()
    {
        // The state is read from the setting, not from the intent; values other than 1, 2 and 3
        // change nothing.
        int state = mSetting.getUpdateState();

        switch (state) {
            case 1:
                // States 1 and 3 share this teardown: no reconnect awaited, spinner and dots off,
                // Up navigation and the start button back on.
                EmasApplication.getConnectionManagement().setReconnectAwaited(false);
                mView.setProgressBarIndeterminateVisibility(false);
                mView.getActionBar().setDisplayHomeAsUpEnabled(true);
                stopUpdateProgressIndicator();
                mView.enableStartUpdate(true);
                break;
            case 2: // update running
                // Marks a reconnect as expected and hides Up navigation while the update runs.
                EmasApplication.getConnectionManagement().setReconnectAwaited(true);
                mView.setProgressBarIndeterminateVisibility(true);
                mView.getActionBar().setDisplayHomeAsUpEnabled(false);
                startUpdateProgressIndicator();
                mView.enableStartUpdate(false);
                break;
            case 3: // update failed
                EmasApplication.getConnectionManagement().setReconnectAwaited(false);
                mView.setProgressBarIndeterminateVisibility(false);
                mView.getActionBar().setDisplayHomeAsUpEnabled(true);
                stopUpdateProgressIndicator();
                mView.setUpdateError(mSetting.getDetail());
                mView.enableStartUpdate(true);
                break;
        }
    }

    private void startUpdateProgressIndicator()
    {
        // Guard keeps a repeated state-2 notification from starting a second Timer.
        if (mUpdateProgressIndicator == null) {

            mUpdateProgressIndicatorStep = UPDATE_PROGRESS_INDICATOR_STEP_MIN;

            mUpdateProgressIndicator = new Timer();

            // Delay 0, so the first frame is posted at once, then every 500 ms.
            mUpdateProgressIndicator.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setUpdateProgress(getCurrentProgressIndicator());
                        }
                    });

                    // Wraps after 4 back to 0, so steps run 0, 1, 2, 3, 4, 0 and the text gains
                    // one dot per tick, then resets.
                    mUpdateProgressIndicatorStep++;
                    if (mUpdateProgressIndicatorStep > UPDATE_PROGRESS_INDICATOR_STEP_MAX) {
                        mUpdateProgressIndicatorStep = UPDATE_PROGRESS_INDICATOR_STEP_MIN;
                    }
                }
            }, 0, UPDATE_PROGRESS_INDICATOR_PERIOD);
        }
    }

    private String getCurrentProgressIndicator()
    {
        // Base indicator string plus one dot per step; step 3 yields the base text followed by
        // three dots.
        StringBuffer sb = new StringBuffer(mView.getResources().getString(R.string.settings_update_indicator));

        for (int i = 0; i < mUpdateProgressIndicatorStep; i++) {
            sb.append('.');
        }

        return sb.toString();
    }

    private void stopUpdateProgressIndicator()
    {
        if (mUpdateProgressIndicator != null) {
            mUpdateProgressIndicator.cancel();

            // Nulling lets startUpdateProgressIndicator build a fresh Timer, since a cancelled
            // Timer cannot be scheduled again.
            mUpdateProgressIndicator = null;
        }
    }

    public boolean isUpdateRunning() {
        return mSetting.getUpdateState() == 2;
    }

    @Override
    protected void handleConnectionChanged(int state) {
        // Only after a drop to not-connected has been recorded does a master reconnect, with the
        // middleware out of its update state, end the screen by going home.
        if (mState == State.WAITING_CONNECT &&
                state == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER &&
                mMiddleware.getCurrentState() != AAMEnum.STATE_UPDATE) {
            MainScreen.goHome(mView);
        } else {
            super.handleConnectionChanged(state);

            // Recording the drop arms the branch above for the next connection event.
            if (state == AAMEnum.CONNECTION_STATE_NOT_CONNECTED) {
                mState = State.WAITING_CONNECT;
            }
        }
    }

    @Override
    protected void handleTunnelLayerError(int code, String reason) {
        Log.i("UpdateController", "handleTunnelLayerError" + mState + mMiddleware.getDeviceConnection()
                .getConnectionState());
        // Tunnel error -4 is acted on only after a recorded disconnect and while the middleware is
        // still in its update state.
        if (mState == State.WAITING_CONNECT &&
                code == -4 &&
                mMiddleware.getCurrentState() == AAMEnum.STATE_UPDATE) {
            Log.i("UpdateController", "reinit settings");
            // Looks up by the held setting's handle, so the controller follows whatever setting
            // now owns that handle.
            AAMSettingUpdate setting = (AAMSettingUpdate) mMiddleware.getSettings().getSettingForHandle(
                    mSetting.getHandle());
            mSetting = setting;

            if (setting != null) {
                // The base class keeps its own reference, so it must be updated too or it would
                // keep the old object.
                super.mSetting = setting;
                mMiddleware.getSettings().selectSetting(mSetting);
                mSetting.setSendNotification(true);

                // Back to WAITING_DISCONNECT so a later drop starts a new cycle.
                mState = State.WAITING_DISCONNECT;
            } else {
                // No setting under that handle remains, so the screen closes.
                getView().finish();
            }
        }
    }

    /**
     * Selects the first setting with the update capability and opens UpdateScreen; with none,
     * nothing is selected or opened.
     */
    public static void showUpdate(Context context)
    {
        List<AAMSetting> settings = EmasApplication.getMiddleware().getSettings().getSettingsForCapability(
                AATEnum.CAP_ID_UPDATE);
        if (settings.size() > 0) {
            EmasApplication.getMiddleware().getSettings().selectSetting(settings.get(0));

            context.startActivity(new Intent(context, UpdateScreen.class));
        }
    }
}
