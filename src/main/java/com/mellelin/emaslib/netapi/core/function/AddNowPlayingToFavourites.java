/*
 * Requests function 70050 to add the currently playing item to favourites, storing the generic
 * integer value as the favourites list position.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;

public class AddNowPlayingToFavourites extends AANFunctionWithInteger {

    public static final String ATTR_FAVLIST_POS = "favlist_pos";

    public AddNowPlayingToFavourites() {
        super(70050, AddNowPlayingToFavourites.class.getSimpleName());
    }
    
    @Override
    public void setValue(int value) {
        getInput().put(ATTR_FAVLIST_POS, value);
    }
}
