package com.mellelin.emaslib.netapi;

/**
 * The user's answer to one form item, sent back by AcknowledgeForm. An index of -1 means no
 * option was chosen.
 */
public class AANFormAcknowledgeItemInfo {
	private String name;
	private String value;
	private int index;

	public AANFormAcknowledgeItemInfo(String aName, String aValue, int aIndex) {
		this.name = aName;
		this.value = aValue;
		this.index = aIndex;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}
}
