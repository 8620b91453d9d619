/*
 * Requests function 70011 for a list handle, treating the generic integer value from the base
 * class as that handle.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class BrowseParent extends AANFunctionWithInteger {

    public static final String ATTR_LIST_HANDLE = "list_handle";
    
    public BrowseParent() {
        super(70011, BrowseParent.class.getSimpleName());
    }
    
    public void setListHandle(int handle) {
        getInput().put(ATTR_LIST_HANDLE, handle);
    }
    
    @Override
    public void setValue(int value) {
        setListHandle(value);
    }
}
