/*
 * Immutable title and type pair for a form button, built from raw values or copied from the net
 * API button info.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANFormButtonInfo;

public class AAMFormButtonInfo {
	// Fields
	private String title;
	private int type;
	
	
	// ------------------------------------------------------------
	// ---- Constructor
	// ------------------------------------------------------------

	public AAMFormButtonInfo(String aTitle, int aType) {
		this.title = aTitle;
		this.type = aType;
	}
	
	public AAMFormButtonInfo(AANFormButtonInfo buttonInfo) {
		this(buttonInfo.getTitle(), buttonInfo.getType());
	}
	
	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------
	
	public String getTitle() {
		return title;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Types 1 and 3 count as forward; every other type, including unknown ones, counts as backward
	 * in AAMForm's button lookup.
	 */
	public boolean isForwardDirected() {
		return (type == 1 || type == 3);
	}
	
}
