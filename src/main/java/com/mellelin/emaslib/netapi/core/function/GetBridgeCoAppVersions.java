/*
 * Reads three version strings from the output of a finished request, under "bsl", "app" and "cne".
 * It passes them in that order to the main listener's bridgeCoAppVersionsInfo when a listener is
 * set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetBridgeCoAppVersions extends AANFunction {
    public static final String RET_BSL = "bsl";
    public static final String RET_APP = "app";
    public static final String RET_CNE = "cne";

    public GetBridgeCoAppVersions() {
        super(70037, GetBridgeCoAppVersions.class.getSimpleName());
    }

    public String getBsl() {
        return getStringValue(getOutput(), RET_BSL);
    }

    public String getApp() {
        return getStringValue(getOutput(), RET_APP);
    }

    public String getCne() {
        return getStringValue(getOutput(), RET_CNE);
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            l.bridgeCoAppVersionsInfo(getBsl(), getApp(), getCne());
        }
    }
}
