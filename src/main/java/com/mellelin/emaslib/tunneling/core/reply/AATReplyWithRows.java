/*
 * Decodes a reply that carries a block of rows: a 32-bit row count, a 32-bit starting index, then
 * the row data. Each row is built from the stream together with its absolute index. The rows go to
 * the listener as an array along with the handle and command id.
 */
package com.mellelin.emaslib.tunneling.core.reply;

import com.mellelin.emaslib.tunneling.AATInfoSingleRow;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AATReplyWithRows extends AATCommandReply {

    /*-----------------
     * MEMBER VARS
     *-----------------*/

    List<AATInfoSingleRow> mRowList = new ArrayList<>();

    /*-----------------
     * METHODS
     *-----------------*/

    public AATInfoSingleRow[] getRowArray() {
        AATInfoSingleRow[] myArray = new AATInfoSingleRow[mRowList.size()];
        return mRowList.toArray(myArray);
    }

    @java.lang.Override
    public void parse(DataInputStream dis) throws IOException {

        // Grab the information we need to manage our reply
        long totalRows = dis.readInt() & 0xFFFFFFFFL;
        // Both words are masked to unsigned longs, so values above 2147483647 stay positive and
        // the loop bound is computed in long range. With start 10 and count 3, the rows get
        // indices 10, 11 and 12; a count of 0 adds none.
        long startingIndex = dis.readInt() & 0xFFFFFFFFL;

        // Parse the new row info and add it to our list
        for (long i = startingIndex; i < (startingIndex+totalRows); i++) {
            // Each row constructor receives the stream in sequence, so the row data has to
            // directly follow the two header words.
            mRowList.add(new AATInfoSingleRow(i, dis));
        }
    }

    @java.lang.Override
    public void notifyListener(AATMainListener listener) {
        listener.replyWithRows(getHandle(), getCommandId(), getRowArray());
    }
}
