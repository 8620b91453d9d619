/*
 * Invokes an action on a list item. The caller fills the input with the list handle, the item
 * index and the action id before the function is sent.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class InvokeItemAction extends AANFunction {
	public static final String ATTR_LIST_HANDLE = "list_handle";
	public static final String ATTR_INDEX = "index";
	public static final String ATTR_ACTION_ID = "action_id";
	
	public InvokeItemAction() {
		super(70062, InvokeItemAction.class.getSimpleName());
	}	
		
	public void setListHandle(int listHandle) { getInput().put(ATTR_LIST_HANDLE, listHandle); }
	public void setIndex(int index) { getInput().put(ATTR_INDEX, index); }
	public void setActionId(String actionId) { getInput().put(ATTR_ACTION_ID, actionId); } 
}
