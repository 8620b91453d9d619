package com.mellelin.emaslib.netapi;

/**
 * One option of a form item, with the index the server gave it.
 */
public class AANFormItemOptionInfo {
	private int index;
	private String value;

	public AANFormItemOptionInfo(int aIndex, String aValue) {
		this.index = aIndex;
		this.value = aValue;
	}

	public int getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}
}
