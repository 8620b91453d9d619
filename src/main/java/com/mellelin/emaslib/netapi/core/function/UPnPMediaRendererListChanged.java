/*
 * Reports a notice that the UPnP media renderer list may have changed. It forwards the "changed"
 * flag, read as a boolean, to the main listener if one is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class UPnPMediaRendererListChanged extends AANFunction {
	public static final String RET_CHANGED = "changed";
	
	public UPnPMediaRendererListChanged() {
		super(70058, UPnPMediaRendererListChanged.class.getSimpleName());
	}
	
	public boolean getChanged() {
		return getBoolValue(getOutput(), RET_CHANGED);
	}
	
	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.upnpMediaRendererListChanged(getChanged());
		}
	}
}
