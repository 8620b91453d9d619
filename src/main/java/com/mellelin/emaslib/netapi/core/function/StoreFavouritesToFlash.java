/*
 * Sends a command that has no input and no reply handling of its own.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class StoreFavouritesToFlash extends AANFunction {

	public StoreFavouritesToFlash() {
		super(70048, StoreFavouritesToFlash.class.getSimpleName());
	}
	
}
