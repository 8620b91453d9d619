/*
 * Function 70003. When its reply completes, the main listener, if one is set, is told that the
 * connection ended.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class Disconnect extends AANFunction {

    public Disconnect() {
        super(70003, Disconnect.class.getSimpleName());
    }

    @Override
    public void complete() {
        AANMainListener mainListener = getListener();
        if (mainListener != null) {
            mainListener.disconnected();
        }
    }
}
