/*
 * Reads three ints from the output: the favourites item count, the maximum number of items and the
 * play index. It passes them in that order to the main listener's favouritesStatusInfo.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class GetFavouritesStatus extends AANFunction {
    public static final String RET_FAV_ITEM_COUNT = "fav_item_count";
    public static final String RET_FAV_MAX_ITEMS = "fav_max_items";
    public static final String RET_FAV_PLAY_INDEX = "fav_play_index";


    public GetFavouritesStatus() {
        super(70055, GetFavouritesStatus.class.getSimpleName());
    }

    /**
     * These getters are private, so the values reach other code only through the listener call in
     * complete().
     */
    private int getItemCount() {
        return getIntValue(getOutput(), RET_FAV_ITEM_COUNT);
    }

    private int getMaxItems() {
        return getIntValue(getOutput(), RET_FAV_MAX_ITEMS);
    }

    private int getPlayIndex() {
        return getIntValue(getOutput(), RET_FAV_PLAY_INDEX);
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            l.favouritesStatusInfo(getItemCount(), getMaxItems(), getPlayIndex());
        }
    }
}
