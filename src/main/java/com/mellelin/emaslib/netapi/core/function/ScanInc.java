/*
 * Parameterless command. Unlike the state queries, it overrides no completion handling.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class ScanInc extends AANFunction {

	public ScanInc() {
		super(70022, ScanInc.class.getSimpleName());
	}
}
