/*
 * Sets the volume. The integer value is stored unchanged as the "volume" input attribute.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class SetVolume extends AANFunctionWithInteger {
	public static final String ATTR_VOLUME = "volume";
	
	public SetVolume() {
		super(70031, SetVolume.class.getSimpleName());
	}

	@Override
	public void setValue(int value) {
		getInput().put(ATTR_VOLUME, value);
	}
}
