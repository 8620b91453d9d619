/*
 * Sets the repeat mode, which is sent as the string that AANParserUtil gives for the int mode.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class SetRepeat extends AANFunction {
	public static final String ATTR_REPEAT = "repeat";
	AANParserUtil mParserUtil = AANParserUtil.getInstance();
	
	public SetRepeat() {
		super(70026, SetRepeat.class.getSimpleName());
	}
	
	/**
	 * Throws when the parser has no string for the mode, and leaves the input map unchanged.
	 */
	public void setValue(int repeatMode) throws IllegalArgumentException {
		String modeStr = mParserUtil.repeatModeStr(repeatMode);
		if (modeStr == null)
			throw new IllegalArgumentException();
		getInput().put(ATTR_REPEAT, modeStr);
	}
}
