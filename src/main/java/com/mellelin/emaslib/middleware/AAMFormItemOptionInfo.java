/*
 * Immutable index and value pair for one choice of a form item, built from raw values or copied
 * from the net API option; AAMFormItemInfo builds one for each option it receives.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANFormItemOptionInfo;

public class AAMFormItemOptionInfo {
	// Fields
	private int index;
	private String value;
	
	
	// ------------------------------------------------------------
	// ---- Constructor
	// ------------------------------------------------------------

	public AAMFormItemOptionInfo(int aIndex, String aValue) {
		this.index = aIndex;
		this.value = aValue;
	}

	public AAMFormItemOptionInfo(AANFormItemOptionInfo optionInfo) {
		this(optionInfo.getIndex(), optionInfo.getValue());
	}
	
	// ------------------------------------------------------------
	// ---- Methods
	// ------------------------------------------------------------
	
	public int getIndex() {
		return index;
	}
	
	public String getValue() {
		return value;
	}
	
}
