/*
 * Stand-in for the streamer: its play queue (the favourites list, Lists.playQueue()) handed out
 * row by row without browsing it (GetFavouritesItems), as the app reads it to store it on the
 * phone. The queue's other functions are BrowseHandler's.
 */
package com.dalnomex.standin.device;

import java.io.IOException;
import java.util.Map;

class PlayqueueHandler implements Handler {

    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        if (!name.equals("GetFavouritesItems")) {
            return false;
        }
        Item queue = session.device.lists.playQueue();
        StringBuilder items = new StringBuilder();
        synchronized (queue) {
            int last = Math.min(Integer.parseInt(args.get("to")), queue.children.size());
            for (int i = Math.max(1, Integer.parseInt(args.get("from"))); i <= last; i++) {
                items.append(BrowseHandler.row(i, queue.children.get(i - 1)));
            }
        }
        session.reply(id, name, "<item name=\"items\"><array>" + items + "</array></item>");
        return true;
    }
}
