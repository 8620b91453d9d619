/*
 * Removes a favourites entry. The single integer taken from AANFunctionWithInteger is sent as the
 * "index" attribute.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class RemoveItemFromFavourites extends AANFunctionWithInteger {
	public static final String ATTR_INDEX = "index";
	
	public RemoveItemFromFavourites() {
		super(70053, RemoveItemFromFavourites.class.getSimpleName());
	}

	@Override
	public void setValue(int value) {
		getInput().put(ATTR_INDEX, value);
	}
}
