/*
 * Requests function 70010 for one row of a list, storing the list handle and row number received
 * through the base class setters.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithListHandleAndRow;

public class BrowseRow extends AANFunctionWithListHandleAndRow {
    
    public static final String ATTR_LIST_HANDLE = "list_handle";
    public static final String ATTR_ROW = "row";

    public BrowseRow() {
        super(70010, BrowseRow.class.getSimpleName());
    }

    @Override
    public void setListHandle(int listHandle) {
        getInput().put(ATTR_LIST_HANDLE, listHandle);
    }

    @Override
    public void setRow(int row) {
        getInput().put(ATTR_ROW, row);
    }
}
