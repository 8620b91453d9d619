/*
 * Function that takes one int argument through setValue.
 */
package com.mellelin.emaslib.netapi.core;

public abstract class AANFunctionWithInteger extends AANFunction {

	public AANFunctionWithInteger(int id, String text) {
		super(id, text);
	}
	
	public abstract void setValue(int value);
}
