/*
 * Queries the volume and passes the int read from the reply's "volume" entry to the main listener,
 * if one is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetVolume extends AANFunction {
	public static final String RET_VOLUME = "volume";

	public GetVolume() {
		super(70032, GetVolume.class.getSimpleName());
	}
	
	public int getValue() {
		return getIntValue(getOutput(), RET_VOLUME);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.volumeInfo(getValue());
		}
	}
}
