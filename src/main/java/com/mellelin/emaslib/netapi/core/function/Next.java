/*
 * Sends a command with no parameters, identified by its numeric code.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class Next extends AANFunction {

	public Next() {
		super(70020, Next.class.getSimpleName());
	}
}
