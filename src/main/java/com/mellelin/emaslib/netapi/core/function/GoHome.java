/*
 * Sends a command with no parameters, identified only by its numeric code.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class GoHome extends AANFunction {

	public GoHome() {
		super(70006, GoHome.class.getSimpleName());
	}
}
