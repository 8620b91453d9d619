/*
 * Asks whether playback is paused and passes the "pause" flag to playStateInfo tagged 3. The
 * stopped, playing and scanning queries use 1, 2 and 5.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class IsPaused extends AANFunction {
	public static final String RET_PAUSE = "pause";

	public IsPaused() {
		super(70019, IsPaused.class.getSimpleName());
	}
	
	public boolean getIsPaused() {
		return getBoolValue(getOutput(), RET_PAUSE);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.playStateInfo(3, getIsPaused());
		}
	}

}
