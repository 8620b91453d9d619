/*
 * Seeks to a position. The integer value is stored unchanged as the "pos" input attribute.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class SetSeek2Time extends AANFunctionWithInteger {
	public static final String ATTR_POS = "pos";
	
	public SetSeek2Time() {
		super(70056, SetSeek2Time.class.getSimpleName());
	}
	
	@Override
	public void setValue(int value) {
		getInput().put(ATTR_POS, value);
	}
}
