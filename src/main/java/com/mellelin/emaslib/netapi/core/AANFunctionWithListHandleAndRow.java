/*
 * Function that takes an int list handle and an int row through two setters.
 */
package com.mellelin.emaslib.netapi.core;

public abstract class AANFunctionWithListHandleAndRow extends AANFunction {

	public AANFunctionWithListHandleAndRow(int id, String text) {
		super(id, text);
	}

	public abstract void setListHandle(int value);
	public abstract void setRow(int value);

}
