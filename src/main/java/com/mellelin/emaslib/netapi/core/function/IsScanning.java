/*
 * Asks whether scanning is active and passes the "scan" flag to playStateInfo tagged 5. The
 * stopped, playing and paused queries use 1, 2 and 3.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class IsScanning extends AANFunction {
	public static final String RET_SCAN = "scan";

	public IsScanning() {
		super(70024, IsScanning.class.getSimpleName());
	}
	
	public boolean getIsScanning() {
		return getBoolValue(getOutput(), RET_SCAN);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.playStateInfo(5, getIsScanning());
		}
	}

}
