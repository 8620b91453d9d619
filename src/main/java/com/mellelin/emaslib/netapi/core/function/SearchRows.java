/*
 * Searches a list for text. The setters fill the input map with the list handle, search type, case
 * flag, row range and text, and complete reports the found row and the last searched row to the
 * listener. The function also overrides the base timeout with TIMEOUT and declares that no
 * response is required.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANParserUtil;

public class SearchRows extends AANFunction {
	public static final int TIMEOUT = 30000;
	
	public static final String ATTR_LIST_HANDLE = "list_handle";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_CASE_SENSITIVE = "case_sensitive";
	public static final String ATTR_START_ROW = "start_row";
	public static final String ATTR_END_ROW = "end_row";
	public static final String ATTR_TEXT = "text";
	
	public static final String RET_FOUND_ROW = "found_row";
	public static final String RET_LAST_SEARCHED_ROW = "last_searched_row";

	AANParserUtil mParserUtil = AANParserUtil.getInstance();
	
	public SearchRows() {
		super(70012, SearchRows.class.getSimpleName());
	}
	
	public void setListHandle(int listHandle) { getInput().put(ATTR_LIST_HANDLE, listHandle); }
	/**
	 * The int search type is converted to its string form by AANParserUtil before it is stored.
	 */
	public void setType(int type) {
		String str = mParserUtil.searchTypeStr(type);
		getInput().put(ATTR_TYPE, str); 
	}
	/**
	 * Sent as 1 or 0 rather than as a boolean.
	 */
	public void setCaseSensitive(boolean state) { getInput().put(ATTR_CASE_SENSITIVE, state ? 1 : 0); }
	public void setStartRow(int startRow) { getInput().put(ATTR_START_ROW, startRow); }
	public void setEndRow(int endRow) { getInput().put(ATTR_END_ROW, endRow); }
	public void setText(String text) { getInput().put(ATTR_TEXT, text); }
	
	/**
	 * The cast and unboxing require the reply to hold an Integer under this key.
	 */
	public int getFoundRow() {
		return (Integer)getOutputItem(RET_FOUND_ROW);
	}
	
	public int getLastSearchedRow() {
		return (Integer)getOutputItem(RET_LAST_SEARCHED_ROW);
	}

	@Override
	public void complete() {
		AANMainListener l = getListener();
		if (l != null) {
			l.searchInfo(getFoundRow(), getLastSearchedRow());	
		}
	}
	
	@Override public int getTimeout() {
		return TIMEOUT;
	}

	@Override
	public boolean isResponseRequired() {
		return false;
	}
}
