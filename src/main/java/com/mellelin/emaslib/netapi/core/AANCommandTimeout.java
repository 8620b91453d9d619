/*
 * Runs one one-shot Timer per command id. When a command's function timeout passes, the listener
 * is told. start schedules the timer, and stop or stopAll cancel it. If the task fires first, it
 * removes its own entry and then reports the command. The map is guarded by locking on itself,
 * because timer tasks run on their own timer threads.
 */
package com.mellelin.emaslib.netapi.core;

import com.mellelin.emaslib.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AANCommandTimeout {
	AANCommandTimeoutListener mListener;
	Map<Integer, Timer> mTimeoutMap;
	
	public AANCommandTimeout(AANCommandTimeoutListener listener) {
		mListener = listener;
		mTimeoutMap = new Hashtable<Integer, Timer>();
	}
	
	public void start(AANCommand command) {
		Timer timer = new Timer();
		TimerTask task;
		
		int timeout = command.getFunction().getTimeout();
		
		Log.d("AAN", "Start timeout: " + timeout);
		task = new TimoutTask(command);
		// The delay is in milliseconds, so the default of 5000 fires after five seconds.
		timer.schedule(task, timeout);
		
		synchronized (mTimeoutMap) {
			// Starting a command id again replaces its entry. The earlier timer is cancelled, so
			// only the latest start can report.
			Timer oldTimer = mTimeoutMap.put(command.getId(), timer);
			if (oldTimer != null) {
				oldTimer.cancel();
			}
		}
	}
	
	public void stop(AANCommand command) {
		synchronized (mTimeoutMap) {
			Timer timer = mTimeoutMap.remove(command.getId());
			if (timer != null) {
				timer.cancel();
			}
		}
	}
	
	public void stopAll() {
		synchronized (mTimeoutMap) {
			for (Timer timer : mTimeoutMap.values()) {
				timer.cancel();
			}
			
			mTimeoutMap.clear();
		}

	}
	
	class TimoutTask extends TimerTask {
		AANCommand mCommand;
		
		public TimoutTask(AANCommand command) {
			super();
			mCommand = command;
		}

		@Override
		public void run() {
			synchronized (mTimeoutMap) {
				Timer timer = mTimeoutMap.remove(mCommand.getId());
				if (timer != null) {
					timer.cancel();
				}
			}
			
			// The listener is called outside the lock, so a listener that calls stop or start
			// cannot deadlock on the map.
			mListener.timoutDetected(mCommand);
		}
	}
}
