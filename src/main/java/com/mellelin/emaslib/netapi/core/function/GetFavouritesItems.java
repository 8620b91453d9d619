/*
 * Lists the favourite items. It reuses the row handling of GetRows but reads the output's "items"
 * list instead, and complete() sends the rows to asyncFavRowsInfo.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.netapi.AANMainListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetFavouritesItems extends GetRows {
    public static final String RET_ITEMS = "items";

    public GetFavouritesItems() {
        super(70054, GetFavouritesItems.class.getSimpleName());
    }

    @Override
    public List<AANInfoSingleRow> getRows() {
        List<AANInfoSingleRow> list = new ArrayList<>();
        List<Map> items = (List<Map>)getOutputItem(RET_ITEMS);
        for (Map item : items) {
            // Writes into the output map itself before wrapping it. The Row sees play as 1, and
            // any later read of the same map sees it too.
            item.put("play", 1); // Make it act like play is 'ON'

            AANInfoSingleRow row = new AANInfoSingleRow(new Row(item));
            list.add(row);
        }

        return list;
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            l.asyncFavRowsInfo(getRows());
        }
    }
}
