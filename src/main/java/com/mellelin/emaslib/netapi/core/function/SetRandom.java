/*
 * Sets random play from an integer mode, which is sent as a 0 or 1 flag.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class SetRandom extends AANFunctionWithInteger {
	public static final String ATTR_RANDOM = "random";
	AANParserUtil mParserUtil = AANParserUtil.getInstance();
	
	public SetRandom() {
		super(70027, SetRandom.class.getSimpleName());
	}
	
	/**
	 * For example, setValue(2) stores 1, while 0, 1 or any other value stores 0.
	 */
	@Override
	public void setValue(int value) {
		// only mode 2 switches random play on
		getInput().put(ATTR_RANDOM, (value == 2) ? 1 : 0);
	}
}
