/*
 * Declares function 70052, which takes no input and adds no reply handling of its own.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunction;

public class ClearFavourites extends AANFunction {

    public ClearFavourites() {
        super(70052, ClearFavourites.class.getSimpleName());
    }
}
