/*
 * Takes the "mac" string from the output of a finished request and passes it to the main
 * listener's MACAddressInfo when a listener is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetMACAddress extends AANFunction {
    public static final String RET_MAC = "mac";

    public GetMACAddress() {
        super(70039, GetMACAddress.class.getSimpleName());
    }

    public String getValue() {
        return getStringValue(getOutput(), RET_MAC);
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            l.MACAddressInfo(getValue());
        }
    }
}
