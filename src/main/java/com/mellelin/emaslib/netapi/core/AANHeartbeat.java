/*
 * Sends one fixed command through AANMain on a java.util.Timer every period, after an initial
 * delay of one period, until stopped or until a send returns nonzero. start() first cancels any
 * running timer. All timer replacement and cancellation go through mLock.
 */
package com.mellelin.emaslib.netapi.core;

import com.mellelin.emaslib.netapi.AANMain;

import java.util.Timer;
import java.util.TimerTask;

public class AANHeartbeat {

    final Object mLock = new Object();

    AANMain mMain;
    Timer mTimer;
    int    mPeriod;   // millis

    public AANHeartbeat( AANMain main, int periodSeconds ) {
        mMain = main;
        // Seconds are converted to milliseconds, e.g. 5 becomes 5000; this value serves as both
        // the first delay and the repeat interval.
        mPeriod  = periodSeconds * 1000;
    }

    public void start() {
        stop();

        synchronized ( mLock ) {
            final Timer timer = new Timer();
            mTimer = timer;
            mTimer.scheduleAtFixedRate( new TimerTask() {
                @Override
                public void run() {
                    // heartbeat command; stop on any error
                    int nErr = mMain.sendCommandWithoutParams( 70002 );
                    if ( nErr != 0 ) {
                        synchronized ( mLock ) {
                            // Only the timer that scheduled this task may cancel itself, so a
                            // failure from an old task cannot stop a timer that a later start()
                            // created.
                            if ( mTimer == timer ) {
                                stop();
                            }
                        }
                    }
                }
            }, mPeriod, mPeriod );
        }
    }

    public void stop() {
        synchronized ( mLock ) {
            if ( mTimer != null ) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    public boolean isActive() {
        return ( mTimer != null );
    }
}
