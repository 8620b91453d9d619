/*
 * Parameterless command. Unlike the state queries, it overrides no completion handling.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class ScanDec extends AANFunction {

	public ScanDec() {
		super(70023, ScanDec.class.getSimpleName());
	}
}
