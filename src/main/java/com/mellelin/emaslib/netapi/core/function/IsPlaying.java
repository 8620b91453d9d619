/*
 * Asks whether playback is running and passes the "play" flag to playStateInfo tagged 2. The
 * stopped, paused and scanning queries use 1, 3 and 5.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class IsPlaying extends AANFunction {
	public static final String RET_PLAY = "play";

	public IsPlaying() {
		super(70015, IsPlaying.class.getSimpleName());
	}
	
	public boolean getIsPlaying() {
		return getBoolValue(getOutput(), RET_PLAY);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.playStateInfo(2, getIsPlaying());
		}
	}

}
