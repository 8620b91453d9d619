/*
 * Parameterless command with no input setters and no reply handling.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class StopScan extends AANFunction {

	public StopScan() {
		super(70025, StopScan.class.getSimpleName());
	}

}
