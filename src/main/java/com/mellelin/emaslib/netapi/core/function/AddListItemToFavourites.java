/*
 * Requests function 70049, which adds a range of rows from a list handle to favourites at a given
 * position. The reply supplies the number of items added and three flags, which complete passes to
 * the main listener. The class allows duplicates, so repeated requests can all wait in the send
 * queue, and it overrides the timeout with a longer one.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

public class AddListItemToFavourites extends AANFunction {
    
    /**
     * In milliseconds. This is above the 5000 ms threshold in AANSendQueue.getActiveLongCount, so
     * an active request of this kind is counted there.
     */
    public static final int TIMEOUT = 30000;

    public static final String ATTR_LIST_HANDLE = "list_handle";
    public static final String ATTR_INDEX = "index";
    public static final String ATTR_COUNT = "count";
    public static final String ATTR_FAVLIST_POS = "favlist_pos";

    public static final String RET_ADDED_ITEMS_COUNT = "added_items_count";
    public static final String RET_LIST_FULL = "list_full";
    public static final String RET_NON_PLAYABLE_ITEMS = "non_playable_items";
    public static final String RET_INTERNAL_ERROR = "internal_error";
    
    public static final int ERROR_LIST_IS_ALREADY_FULL = 5;
    
    public AddListItemToFavourites() {
        super(70049, AddListItemToFavourites.class.getSimpleName());
    }
    
    public void setListHandle(int listHandle) {
        getInput().put(ATTR_LIST_HANDLE, listHandle);
    }
    
    public void setIndex(int index) {
        getInput().put(ATTR_INDEX, index);
    }
    
    public void setCount(int count) {
        getInput().put(ATTR_COUNT, count);
    }
    
    public void setPosition(int position) {
        getInput().put(ATTR_FAVLIST_POS, position);
    }
    
    public int getAddedIemsCount() {
        return getIntValue(getOutput(), RET_ADDED_ITEMS_COUNT);
    }
    
    public boolean getListFull() {
        return getBoolValue(getOutput(), RET_LIST_FULL);
    }

    public boolean getNonPlayableItems() {
        return getBoolValue(getOutput(), RET_NON_PLAYABLE_ITEMS);
    }
    
    public boolean getInternalError() {
        return getBoolValue(getOutput(), RET_INTERNAL_ERROR);
    }
    
    @Override
    public void complete() {
        AANMainListener mainListener = getListener();
        if (mainListener != null) {
            mainListener.addListItemToFavouritesReply(getAddedIemsCount(),
                    getListFull(), getNonPlayableItems(), getInternalError());
        }
    }
    
    @Override
    public boolean isDuplicationAllowed() {
        return true;
    }
    
    @Override
    public int getTimeout() {
        return TIMEOUT;
    }
}
