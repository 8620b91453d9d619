/*
 * Parameterless command identified only by the code passed to its superclass.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class Stop extends AANFunction {

	public Stop() {
		super(70016, Stop.class.getSimpleName());
	}
}
