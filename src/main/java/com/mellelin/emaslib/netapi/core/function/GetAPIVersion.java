/*
 * Requests function 70000 for an optional module name. On completion it passes the version and
 * required version strings from the reply to the main listener, if one is set.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetAPIVersion extends AANFunction {
    
    public static final String RET_VERSION = "version";
    public static final String RET_REQ_VERSION = "req_version";

    public static final String ATTR_MODULE = "module";
    
    public GetAPIVersion() {
        super(70000, GetAPIVersion.class.getSimpleName());
    }
    
    public void setModule(String moduleName) {
        getInput().put(ATTR_MODULE, moduleName);
    }

    public String getVersion() {
        // Both getters cast the output entry to String, so a non-text value there throws
        // ClassCastException.
        return (String)getOutputItem(RET_VERSION);
    }
    
    public String getReqVersion() {
        return (String)getOutputItem(RET_REQ_VERSION);
    }
    
    @Override
    public void complete() {
        AANMainListener mainListener = getListener();
        if (mainListener != null) {
            mainListener.APIVersionInfo(getVersion(), getReqVersion());
        }
    }
}
