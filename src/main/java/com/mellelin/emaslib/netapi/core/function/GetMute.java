/*
 * Reads the "mute" flag from the output as a boolean and passes it to the main listener's muteInfo
 * when a listener is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetMute extends AANFunction {
    public static final String RET_MUTE = "mute";

    public GetMute() {
        super(70034, GetMute.class.getSimpleName());
    }

    public boolean getValue() {
        return getBoolValue(getOutput(), RET_MUTE);
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            l.muteInfo(getValue());
        }
    }
}
