/*
 * Parameterless command defined solely by the code passed to the base constructor.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class Previous extends AANFunction {
	public Previous() {
		super(70021, Previous.class.getSimpleName());
	}
}
