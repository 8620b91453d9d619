/*
 * Shows the current sleep timer setting and starts new timers. While the timer runs, each
 * updateScreen shows the remaining minutes and schedules a one-shot task one second later that
 * asks the setting to refresh its data. scheduleRefreshTime cancels any earlier timer first, so at
 * most one refresh is pending. The field mRefreshTimer is shared with the timer thread and guarded
 * by the controller's monitor.
 */
package com.mellelin.emas.controller.settings;

import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emas.view.settings.SleepTimerScreen;
import com.mellelin.emaslib.middleware.setting.AAMSettingSleepTimer;

import java.util.Timer;
import java.util.TimerTask;

public class SleepTimerController extends BaseSettingsController {
    /**
     * The delay is in milliseconds, as Timer.schedule expects, and is used once per scheduling,
     * not as a repeating period.
     */
    private static final int REFRESH_PERIOD = 1000;

    SleepTimerScreen mView;
    AAMSettingSleepTimer mSetting;

    Timer mRefreshTimer;

    public SleepTimerController(SleepTimerScreen view) {
        mView = view;

        mSetting = (AAMSettingSleepTimer) mMiddleware.getSettings().getCurrentSetting();
    }

    @Override
    protected void updateScreen() {
        super.updateScreen();

        if(mSetting.isDataComplete()){
            if(mSetting.isTimerRunning()){
                mView.setCurrentSleepTime(mSetting.getRemainingMinutes());

                // Refreshes are scheduled only while the timer runs. Once it stops, no further
                // refresh is queued from here.
                scheduleRefreshTime();
            } else {
                mView.setCurrentSleepTimeOff();
            }
        }
    }

    /**
     * Starts a sleep timer with the given minutes
     * @param minutes
     */
    public void startSleepTimer(int minutes) {
        mSetting.startSleepTimer(minutes);
    }

    @Override
    BaseSettingsScreen getView() {
        return mView;
    }

    @Override
    protected void reinitCurrentSetting() {
        mSetting = (AAMSettingSleepTimer) mMiddleware.getSettings().getCurrentSetting();
    }

    private synchronized void scheduleRefreshTime(){
        // Cancelling the previous timer keeps the refreshes from piling up when updateScreen runs
        // several times within a second.
        if(mRefreshTimer != null){
            mRefreshTimer.cancel();
        }

        // A final local lets the task compare against its own Timer later, even after the field
        // has been replaced.
        final Timer timer = new Timer();
        mRefreshTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread; the one-shot Timer ends its
                // thread, and clearing the field lets the next schedule skip the cancel.
                timer.cancel();
                synchronized (SleepTimerController.this) {
                    // The field is cleared only if no newer timer has replaced it, so a pending
                    // newer refresh is not lost.
                    if (mRefreshTimer == timer) {
                        mRefreshTimer = null;
                    }
                }
                // This is called outside the lock and on the timer thread, so anything it triggers
                // does not hold the controller's monitor.
                mSetting.refreshSettingData();
            }
        }, REFRESH_PERIOD);
    }
}
