/*
 * Parameterless command that passes only its numeric code and class name to the base constructor.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class Pause extends AANFunction {

	public Pause() {
		super(70018, Pause.class.getSimpleName());
	}
}
