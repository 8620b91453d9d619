/*
 * Sends a ping and passes the reply's "time" string to the listener, if one is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class Ping extends AANFunction {
	public static final String RET_TIME = "time";
	
	public Ping() {
		super(70002, Ping.class.getSimpleName());
	}

	public String getTime() { return (String)getOutputItem(RET_TIME); }
	
	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null)
			l.pingReply(getTime());
	}

	/**
	 * Returned by getAttemptLimit in place of the base class value.
	 */
	public static final int ATTEMPT_LIMIT = 2;
	@Override
	public int getAttemptLimit() {
		return ATTEMPT_LIMIT;
	}
}
