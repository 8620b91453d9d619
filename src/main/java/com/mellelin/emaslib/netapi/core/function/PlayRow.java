/*
 * Plays one row of a list. It implements the list-handle and row setters required by
 * AANFunctionWithListHandleAndRow by storing each value in the input map.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithListHandleAndRow;

public class PlayRow extends AANFunctionWithListHandleAndRow {
	public static final String ATTR_LIST_HANDLE = "list_handle";
	public static final String ATTR_ROW = "row";
	
	public PlayRow() {
		super(70009, PlayRow.class.getSimpleName());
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
