/*
 * Holds the element and attribute names shared by command serialization and reply parsing. For
 * example, a scalar argument is written as an item element with a name attribute and a string or
 * int attribute holding its value.
 */
package com.mellelin.emaslib.netapi.core;

public class AANConst {

	public static final String REPLY = "reply";
	public static final String ERROR = "error";
	public static final String ID = "id";
	public static final String TIMESTAMP = "timestamp"; 
	public static final String EVENT = "event";
	public static final String NAME = "name";
	public static final String ARRAY = "array";
	public static final String MAP = "map";
	public static final String ITEM = "item";
	public static final String BASE64 = "base64";
	public static final String COMMAND = "command";
	public static final String STRING = "string";
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";
	public static final String INT = "int";
	public static final String FLOAT = "float";
}
