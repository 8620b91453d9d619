/*
 * Turns a view-state reply into numeric ids and reports them. getState and getTransitionType both
 * map the reply's strings through the shared AANParserUtil. complete notifies the listener only
 * when the state maps to an id, and logs an error otherwise.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;
import com.mellelin.emaslib.util.Log;

public class GetViewState extends AANFunction {
	public static final String RET_STATE = "state";
	public static final String RET_TRANSITION_TYPE = "transition_type";
	
	AANParserUtil mParserUtil = AANParserUtil.getInstance();

	public GetViewState() {
		super(70004, GetViewState.class.getSimpleName());
	}
	
	public Integer getState() {
		String state = (String)getOutputItem(RET_STATE);
		if (state != null) {
			return mParserUtil.viewStateId(state);
		}
		return null;
	}
	
	/**
	 * Falls back to 0 when the reply has no transition type or the parser gives no id for it.
	 */
	public int getTransitionType() {
		String type = (String)getOutputItem(RET_TRANSITION_TYPE);
		if (type != null) {
			Integer retId = mParserUtil.transitionTypeId(type);
			if (retId != null) {
				return (int)retId;
			}
		}
		return 0;
	}
	
	@Override public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			Integer state = getState();
			if (state != null) {
				l.viewStateInfo(state, getTransitionType());
			} else {
				Log.e("NetAPI", "GetViewState reply unknown type");
			}
		}
		
	}
}
