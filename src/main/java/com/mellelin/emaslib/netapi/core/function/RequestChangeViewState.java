/*
 * Requests a change of view state, translating an int code into the string sent under the "state"
 * key.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

import java.security.InvalidParameterException;

public class RequestChangeViewState extends AANFunction {
	public static final String ATTR_VERSION = "state";

	public RequestChangeViewState() {
		super(70005, RequestChangeViewState.class.getSimpleName());
	}
	
	/**
	 * Maps 0 to "browse" and 1 to "play". Any other value throws before the input map is touched,
	 * so an earlier setting is kept.
	 */
	public void setState(int state) throws InvalidParameterException {
		String stateStr = null;
		switch (state) {
			case 0:
				stateStr = "browse";
				break;
			case 1:
				stateStr = "play";
				break;
			default:
				throw new InvalidParameterException("Requested state is not valid");
		}
		
		getInput().put(ATTR_VERSION, stateStr);
	}
	
}
