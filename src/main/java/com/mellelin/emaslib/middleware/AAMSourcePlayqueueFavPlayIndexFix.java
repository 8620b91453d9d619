package com.mellelin.emaslib.middleware;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Workaround class to keep the playqueue favorite play index up to date
 * by polling it periodically while the playqueue source is selected.
 *
 */
public class AAMSourcePlayqueueFavPlayIndexFix {
	
    /** Reference to AAMMain */
	AAMMain mMain;
	
	/** Timer to check According playqueue source Fav Play Index */
	Timer mStopCheckTimer;
	
	/** Timer interval to check there is a need to update playqueue source Fav Play Index */
	private static int IS_STOPPED_CHECK_PERIOD = 1000;

    /**
     * @param main reference to AAMMain
     */
	public AAMSourcePlayqueueFavPlayIndexFix(AAMMain main) {
		mMain = main;
	}
	
	/**
     * Should be called when source is selected.
     * If new source is Playqueue source and no timer is running,
     * a Timer is started which periodically requests the
     * Fav Play Index information
     * or
     * stop current timer and reset
     */
    public void start() {
        // Only the playqueue source needs polling. Any other selection cancels a running timer, so
        // it is enough to call this on every source change.
        if(mMain.getBrowse().getCurrentSource()
                instanceof AAMSourcePlayqueue) {
            // is source Playqueue
            if(mStopCheckTimer == null) {
                // timer is needed, is not run
                mStopCheckTimer = new Timer();
                // A null timer means "not polling", and the check above keeps repeated calls from
                // stacking timers. Delay 0 sends the first request at once, then one every
                // IS_STOPPED_CHECK_PERIOD ms (1000, so once per second).
                mStopCheckTimer.schedule(new TimerTask() {                                              
                    @Override
                    public void run() {
                        // Runs on the Timer's own background thread, not on the thread that called
                        // start.
                        mMain.getNetAPIMain().sendCommandWithoutParams(70017);                                                           
                    }                                   
                }, 0, IS_STOPPED_CHECK_PERIOD); 
            }
        } else {
            // is source is not Playqueue
            stop();
        }
    }
    
    /**
     * Method to stop current timer and reset it
     */
    public void stop() {
        if(mStopCheckTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and start
            // builds a fresh one.
            mStopCheckTimer.cancel();
            mStopCheckTimer=null;
        }
    }
	
    /**
     * Should be called when current play state does change.
     * If a timer is present and play state is stopped
     * (or the playqueue source Fav Number is 0),
     * notify that the Playqueue source was updated
     * and stop current timer and reset
     * @param stopped whether Play state is stopped or not
     */
	public void playStateIsStopped(boolean stopped) {
	    AAMSourcePlayqueue source = mMain.getSources().getPlayqueueSource();
        // Acts only while polling. A stopped play state or a fav number of 0 ends polling, after
        // the source is told once to refresh.
        if(mStopCheckTimer != null && (stopped || (source.getFavNumber() == 0))) {
            // if there is a source Playqueue Timer remove it
            source.notifySingleSourceUpdated();
            stop();
        }
	}

	/**
     * This method checks is fav Number valid
     * @return
     * True if fav Number is valid
     * False - fav Number is not valid
     */
	public boolean isFavNumberValid() {
	    // Every play state other than 1 counts as a valid fav number.
	    return mMain.getPlay().getPlayState() != AAMEnum.PLAY_STATE_STOP;
	}
}
