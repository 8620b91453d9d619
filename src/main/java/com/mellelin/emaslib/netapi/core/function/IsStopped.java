/*
 * Asks whether playback is stopped and passes the "stop" flag to playStateInfo tagged 1. The
 * playing, paused and scanning queries use 2, 3 and 5.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class IsStopped extends AANFunction {
	public static final String RET_STOP = "stop";

	public IsStopped() {
		super(70017, IsStopped.class.getSimpleName());
	}
	
	public boolean getIsStopped() { 
		return getBoolValue(getOutput(), RET_STOP);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.playStateInfo(1, getIsStopped());
		}
	}

}
