package com.mellelin.emaslib.netapi;

/**
 * One button of the active form. The type is a button type id from AANParserUtil.
 */
public class AANFormButtonInfo {
	private String title;
	private int type;

	public AANFormButtonInfo(String aTitle, int aType) {
		this.title = aTitle;
		this.type = aType;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
