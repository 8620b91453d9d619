/*
 * Sets muting. The integer value is stored unchanged under the "mute" input key.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class SetMute extends AANFunctionWithInteger {
	public static final String ATTR_MUTE = "mute";

	public SetMute() {
		super(70033, SetMute.class.getSimpleName());
	}

	@Override
	public void setValue(int value) {
		getInput().put(ATTR_MUTE, value);
	}
}
