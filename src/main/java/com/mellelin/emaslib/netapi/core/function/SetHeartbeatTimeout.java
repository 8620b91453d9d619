/*
 * Sets the heartbeat timeout. The integer value goes out unchanged as the "timeout" attribute.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class SetHeartbeatTimeout extends AANFunctionWithInteger {
	public static final String ATTR_TIMEOUT = "timeout";
	
	public SetHeartbeatTimeout() {
		super(70040, SetHeartbeatTimeout.class.getSimpleName());
	}

	@Override
	public void setValue(int value) {
		getInput().put(ATTR_TIMEOUT, value);
	}
}
