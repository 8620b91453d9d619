/*
 * Delivers one message to the main listener. The output's "rows" list is wrapped row by row as
 * AANInfoSingleRow through GetRows.Row. complete() then passes the message id, an optional title
 * and the remaining rows.
 */
package com.mellelin.emaslib.netapi.core.function;

import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.core.AANFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetActiveMessage extends AANFunction {
    public static final String RET_ID = "id";

    public GetActiveMessage() {
        super(70035, GetActiveMessage.class.getSimpleName());
    }

    public String getMessageId() {
        return getStringValue(getOutput(), RET_ID);
    }

    public List<AANInfoSingleRow> getRows() {
        List<AANInfoSingleRow> list = new ArrayList<>();

        List<Map> rows = (List<Map>)getOutputItem("rows");
        for (Map row : rows) {
            AANInfoSingleRow singleRow = new AANInfoSingleRow(new GetRows.Row(row));
            list.add(singleRow);
        }

        return list;
    }

    @Override
    public void complete() {
        AANMainListener l = getListener();
        if (l != null) {
            List<AANInfoSingleRow> rows = getRows();
            String title = null;
            // With more than one row, the first row's text becomes the title and that row is
            // dropped. For example, three rows give a title plus two rows, while a single row
            // stays a row and the title stays null.
            if (rows.size() > 1) {
                title = rows.get(0).getText();
                rows.remove(0);
            }
            l.messageInfo(
                    getMessageId(),
                    title,
                    rows);
        }
    }
}
