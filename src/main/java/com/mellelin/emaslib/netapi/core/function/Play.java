/*
 * Sends a command that takes no input and defines no reply handling.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class Play extends AANFunction {
	public Play() {
		super(70014, Play.class.getSimpleName());
	}
}
