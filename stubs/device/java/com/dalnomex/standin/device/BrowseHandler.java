/*
 * Stand-in for the streamer: browsing its sources' lists (Lists/Item trees) — the browse source,
 * the active list and its rows in windows, enter and parent, search, filter by source, the list
 * edits (rename, delete, clear, move, select-and-play), adding rows to another source and the
 * play queue (favourites functions); a row chosen plays, then the rows after it, through
 * PlayHandler. Tunnel sources (type 2) over the tunnel, streaming sources (capability 1..6) over
 * NetAPI, as the app's AAMBrowse and AAMSourcePlayqueue send them.
 */
package com.dalnomex.standin.device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BrowseHandler implements Handler {

    static boolean streaming(Device.Source s) {
        return s != null && ((s.capability >= 1 && s.capability <= 6) || s.capability == 152);
    }

    static boolean has(Device.Source s, int extension) {
        for (int e : s.extensions) {
            if (e == extension) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        Lists lists = d.lists;
        switch (command) {
            case 12: { // REQUEST_NEW_STATE to browse: the browse source's list
                Device.Source s = d.source(d.browseSource);
                if (in.readUnsignedByte() != 4 || d.state == 1 || s == null) {
                    return false;
                }
                d.setState(streaming(s) ? 7 : 4);
                return true;
            }
            case 14: // GET_BROWSE_SOURCE
                if (d.source(d.browseSource) == null) {
                    session.sendError(14, handle, 6, "no browse source");
                } else {
                    session.send(14, handle, new Frames.Payload().u16(d.browseSource).get());
                }
                return true;
            case 513: // GET_ACTIVE_LIST
                session.send(513, handle, activeList(lists.current(handle)));
                return true;
            case 514: { // GET_ROWS
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null) {
                    session.send(514, handle, rows(list.children, in.readInt(), in.readInt(), handle));
                }
                return true;
            }
            case 515: // SELECT_AND_ENTER_ROW
            case 563: { // SELECT_AND_PLAY_ROW
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null) {
                    select(d, handle, list.row(in.readInt()), command == 563);
                }
                return true;
            }
            case 516: { // BROWSE_PARENT
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null && list.parent != null) {
                    lists.setCurrent(handle, list.parent);
                }
                d.notifyAll(513, handle, activeList(lists.current(handle)));
                return true;
            }
            case 533: { // GET_CURRENT_BROWSE_PATH: the titles down to the list shown
                StringBuilder path = new StringBuilder();
                for (Item list = lists.current(handle); list.parent != null; list = list.parent) {
                    path.insert(0, "/" + list.title);
                }
                session.send(533, handle, new Frames.Payload().str(path.length() == 0 ? "/" : path.toString()).get());
                return true;
            }
            case 517: // GO_HOME
                lists.setCurrent(handle, lists.root(handle));
                d.notifyAll(513, handle, activeList(lists.current(handle)));
                return true;
            case 552: { // SEARCH_LIST: the first row from..to whose text contains the text
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null) {
                    long[] found = search(list.children, in.readInt(), in.readInt(), string(in), false, "contain");
                    session.send(552, handle, new Frames.Payload().u32(found[0]).u32(found[1]).get());
                }
                return true;
            }
            case 559: { // GET_HANDLES_SUPPORTED_FOR_FILTERING
                Frames.Payload p = new Frames.Payload().u16(lists.origins(handle).size());
                for (short origin : lists.origins(handle)) {
                    p.u16(origin);
                }
                session.send(559, handle, p.get());
                return true;
            }
            case 557: // GET_ROW_COUNT_FILTERED_FOR_HANDLE
                session.send(557, handle, new Frames.Payload()
                        .u32(filtered(lists.current(handle), in.readShort()).size()).get());
                return true;
            case 550: { // GET_ROWS_FILTERED_FOR_HANDLE
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null) {
                    int from = in.readInt(), to = in.readInt();
                    session.send(550, handle, rows(filtered(list, in.readShort()), from, to, handle));
                }
                return true;
            }
            case 556: { // SELECT_AND_ENTER_ROW_FILTERED_FOR_HANDLE
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null) {
                    List<Item> rows = filtered(list, in.readShort());
                    int row = in.readInt();
                    select(d, handle, row >= 1 && row <= rows.size() ? rows.get(row - 1) : null, false);
                }
                return true;
            }
            case 547: // DELETE_LIST_ITEM
            case 548: // DELETE_COMPLETE_LIST
            case 549: // SET_NEW_LIST_ITEM_TEXT
            case 562: { // MOVE_ROW
                Item list = listOf(session, command, handle, in.readUnsignedShort());
                if (list != null) {
                    edit(command, list, in);
                    session.send(command, handle, new byte[0]);
                    d.notifyAll(513, handle, activeList(lists.current(handle)));
                }
                return true;
            }
            case 545: // ADD_LIST_ITEM (handle: the receiving source)
            case 554: { // ADD_LIST_ITEM_AT_POSITION
                Item from = lists.list(in.readUnsignedShort());
                Item row = from == null ? null : from.row(in.readInt());
                if (row == null) {
                    session.sendError(command, handle, 7, "no such row");
                    return true;
                }
                Item target = lists.root(handle);
                Item copy = row.copy();
                if (copy.origin == 0) {
                    copy.origin = originOf(lists, from);
                }
                target.add(command == 554 ? in.readInt() - 1 : target.children.size(), copy);
                session.send(command, handle, new byte[0]);
                if (d.browseSource == handle) {
                    d.notifyAll(513, handle, activeList(lists.current(handle)));
                }
                return true;
            }
            case 558: { // GET_HANDLES_SUPPORTED_FOR_ADDING: a list of its own (queue, ext 300) takes others' rows
                int extension = in.readUnsignedShort();
                Device.Source receiver = d.source(handle);
                List<Short> targets = new ArrayList<>();
                for (Device.Source s : d.sources) {
                    if (receiver != null && (receiver.capability == 5 || has(receiver, 300)) && s != receiver
                            && (streaming(s) || has(s, 258))) {
                        targets.add(s.handle);
                    }
                }
                Frames.Payload p = new Frames.Payload().u16(extension).u16(targets.size());
                for (short t : targets) {
                    p.u16(t);
                }
                session.send(558, handle, p.get());
                return true;
            }
            default:
                return false;
        }
    }

    /** The list the app names, which must be the one the source shows now; else an error reply. */
    private static Item listOf(Session session, int command, short handle, int listId) throws IOException {
        Item list = session.device.lists.current(handle);
        if (list.listId != listId) {
            session.sendError(command, handle, 7, "list " + listId + " is not the active list");
            return null;
        }
        return list;
    }

    private static short originOf(Lists lists, Item list) {
        Item root = list;
        while (root.parent != null) {
            root = root.parent;
        }
        for (short h = 0x101; h < 0x200; h++) {
            if (lists.root(h) == root) {
                return h;
            }
        }
        return 0;
    }

    static byte[] activeList(Item list) {
        return new Frames.Payload().u16(list.listId).u32(list.children.size()).u32(0).u16(list.depth())
                .str(list.title).get();
    }

    /** Rows from..to (1-based, inclusive) as the 514 reply carries them. */
    private static byte[] rows(List<Item> rows, int from, int to, short handle) {
        int first = Math.max(1, from), last = Math.min(rows.size(), to);
        Frames.Payload p = new Frames.Payload().u32(Math.max(0, last - first + 1)).u32(first);
        for (int i = first; i <= last; i++) {
            Item row = rows.get(i - 1);
            p.u16(row.origin != 0 ? row.origin : handle).u8(flags(row)).str(row.title).str(row.secondary);
        }
        return p.get();
    }

    private static int flags(Item row) {
        return (row.isFolder() ? 2 : 1) | (row.noselect ? 4 : 0);
    }

    private static List<Item> filtered(Item list, short origin) {
        List<Item> rows = new ArrayList<>();
        for (Item row : list.children) {
            if (origin == 0 || row.origin == origin) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** {found row (0: none), last searched row} for rows from..to whose title contains, begins with or equals the text. */
    static long[] search(List<Item> rows, int from, int to, String text, boolean caseSensitive, String type) {
        int last = Math.min(rows.size(), to);
        String wanted = caseSensitive ? text : text.toLowerCase();
        for (int i = Math.max(1, from); i <= last; i++) {
            String title = caseSensitive ? rows.get(i - 1).title : rows.get(i - 1).title.toLowerCase();
            if (type.equals("begin") ? title.startsWith(wanted) : type.equals("equal") ? title.equals(wanted) : title.contains(wanted)) {
                return new long[] {i, i};
            }
        }
        return new long[] {0, Math.max(last, 0)};
    }

    /** Enters a folder (pushing its list) or plays a track (a folder's tracks) from this source. */
    private static void select(Device d, short source, Item row, boolean playOnly) throws IOException {
        if (row == null || row.noselect) {
            return;
        }
        if (row.isFolder() && !playOnly) {
            d.lists.setCurrent(source, row);
            if (streaming(d.source(source))) {
                for (Session s : d.sessions) {
                    s.event("GetActiveList", activeListItems(d, source));
                }
            } else {
                d.notifyAll(513, source, activeList(row));
            }
        } else {
            play(d, source, row.isFolder() ? row : row.parent, row);
        }
    }

    private static void edit(int command, Item list, DataInputStream in) throws IOException {
        synchronized (list) {
            switch (command) {
                case 547: {
                    int row = in.readInt();
                    if (list.row(row) != null) {
                        list.children.remove(row - 1);
                    }
                    break;
                }
                case 548:
                    list.children.clear();
                    break;
                case 549: {
                    Item row = list.row(in.readInt());
                    if (row != null) {
                        row.title = string(in);
                    }
                    break;
                }
                default: {
                    int from = in.readInt(), to = in.readInt();
                    if (list.row(from) != null && list.row(to) != null) {
                        list.children.add(to - 1, list.children.remove(from - 1));
                    }
                }
            }
            list.changed();
        }
    }

    /** A zero-terminated UTF-8 string of the payload. */
    static String string(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c; (c = in.read()) > 0;) {
            bytes.write(c);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    // ---- NetAPI: the streaming sources and the play queue ----

    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        Device d = session.device;
        Lists lists = d.lists;
        short source = d.browseSource;
        Item list = lists.current(source);
        Item queue = lists.playQueue();
        switch (name) {
            case "GetActiveList":
                session.reply(id, name, activeListItems(d, source));
                return true;
            case "GetRows": {
                if (number(args, "list_handle") != list.listId) {
                    session.error(id, name, 7, "invalid list handle");
                    return true;
                }
                StringBuilder rows = new StringBuilder();
                int last = Math.min(list.children.size(), number(args, "to"));
                for (int i = Math.max(1, number(args, "from")); i <= last; i++) {
                    rows.append(row(i, list.children.get(i - 1)));
                }
                session.reply(id, name, "<item name=\"rows\"><array>" + rows + "</array></item>");
                return true;
            }
            case "BrowseRow":
            case "PlayRow": {
                Item row = number(args, "list_handle") == list.listId ? list.row(number(args, "row")) : null;
                if (row == null) {
                    session.error(id, name, 7, "invalid row");
                    return true;
                }
                session.reply(id, name, null);
                select(d, source, row, name.equals("PlayRow"));
                return true;
            }
            case "BrowseParent":
            case "GoHome":
                session.reply(id, name, null);
                lists.setCurrent(source, name.equals("GoHome") || list.parent == null ? lists.root(source) : list.parent);
                // the list left is the selected row of its parent
                session.event("GetActiveList", activeListItems(d, source, name.equals("BrowseParent") && list.parent != null
                        ? list.parent.children.indexOf(list) + 1 : 0));
                return true;
            case "SearchRows": {
                long[] found = search(list.children, number(args, "start_row"), number(args, "end_row"),
                        args.getOrDefault("text", ""), number(args, "case_sensitive") != 0, args.getOrDefault("type", "contain"));
                session.reply(id, name, integer("found_row", found[0]) + integer("last_searched_row", found[1]));
                return true;
            }
            case "GetFavouritesStatus":
                session.reply(id, name, favouritesStatusItems(d));
                return true;
            case "AddListItemToFavourites": {
                Item from = lists.list(number(args, "list_handle"));
                int index = number(args, "index"), count = Math.max(1, number(args, "count"));
                int position = number(args, "favlist_pos");
                int added = 0;
                boolean full = false, nonPlayable = false;
                for (int i = index; from != null && i < index + count; i++) {
                    Item row = from.row(i);
                    if (row == null || row.isFolder()) {
                        nonPlayable = true;
                    } else if (queue.children.size() >= lists.queueMax) {
                        full = true;
                    } else {
                        queue.add(position > 0 ? position - 1 + added : queue.children.size(), row.copy());
                        added++;
                    }
                }
                session.reply(id, name, integer("added_items_count", added) + integer("list_full", full ? 1 : 0)
                        + integer("non_playable_items", nonPlayable ? 1 : 0)
                        + integer("internal_error", from == null ? 1 : 0));
                queueChanged(d);
                return true;
            }
            case "AddURIToFavourites": {
                Item track = Item.track(args.getOrDefault("title", ""), args.getOrDefault("artist", ""),
                        args.getOrDefault("album", ""));
                track.streamUrl = args.getOrDefault("track_uri", "");
                int position = number(args, "favlist_pos");
                queue.add(position > 0 ? position - 1 : queue.children.size(), track);
                session.reply(id, name, null);
                queueChanged(d);
                return true;
            }
            case "RemoveItemFromFavourites": {
                int index = number(args, "index");
                synchronized (queue) {
                    if (queue.row(index) != null) {
                        queue.children.remove(index - 1);
                        queue.changed();
                    }
                }
                session.reply(id, name, null);
                queueChanged(d);
                return true;
            }
            case "ClearFavourites":
                synchronized (queue) {
                    queue.children.clear();
                    queue.changed();
                }
                session.reply(id, name, null);
                queueChanged(d);
                return true;
            default:
                return false;
        }
    }

    /** The source plays the row of the list from its start, then the rows after it, through PlayHandler. */
    private static void play(Device d, short source, Item list, Item row) throws IOException {
        for (Handler h : d.handlers) {
            if (h instanceof PlayHandler) {
                synchronized (d) {
                    Playback p = d.playback.get(source);
                    p.play(list, row);
                    ((PlayHandler) h).play(d, d.source(source));
                    ((PlayHandler) h).transport(d, d.source(source), p, 518);
                }
            }
        }
    }

    private static int number(Map<String, String> args, String key) {
        String v = args.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static String integer(String name, long value) {
        return "<item name=\"" + name + "\" int=\"" + value + "\"/>";
    }

    static String text(String name, String value) {
        return "<item name=\"" + name + "\" string=\"" + value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;") + "\"/>";
    }

    private static String activeListItems(Device d, short source) {
        return activeListItems(d, source, 0);
    }

    private static String activeListItems(Device d, short source, int selectionHint) {
        Item list = d.lists.current(source);
        Device.Source s = d.source(source);
        String browser = s == null ? "" : s.capability == 1 ? "iradio" : s.capability == 2 ? "upnp"
                : s.capability == 3 ? "usb" : s.capability == 5 ? "Playqueue" : s.capability == 6 ? "airable" : "";
        return text("title", list.title) + text("content_browser", browser) + integer("list_handle", list.listId)
                + integer("count", list.children.size()) + integer("depth", list.depth())
                + integer("selection_hint", selectionHint);
    }

    static String row(int index, Item row) {
        String items = integer("index", index) + text("text", row.title) + integer("browse", row.isFolder() ? 1 : 0)
                + integer("play", row.isFolder() ? 0 : 1) + integer("noselect", row.noselect ? 1 : 0)
                + "<item name=\"metadata\"><map>" + text("type", "audio") + text("artist", row.artist)
                + text("album", row.album) + text("descr", row.secondary) + integer("upnp_class", row.icon)
                + "</map></item>";
        if (!row.isFolder()) {
            items += "<item name=\"format\"><map>" + text("format", "FLAC") + text("stream_url", row.streamUrl)
                    + "</map></item>";
        }
        return "<map>" + items + "</map>";
    }

    private static String favouritesStatusItems(Device d) {
        return integer("fav_item_count", d.lists.playQueue().children.size())
                + integer("fav_max_items", d.lists.queueMax) + integer("fav_play_index", d.lists.queuePlayIndex);
    }

    /** The queue's count and entry playing to every client: always, or only when the entry playing changed. */
    static void favouritesStatus(Device d, boolean always) throws IOException {
        int index = PlayHandler.queueIndex(d);
        if (always || index != d.lists.queuePlayIndex) {
            d.lists.queuePlayIndex = index;
            for (Session s : d.sessions) {
                s.event("GetFavouritesStatus", favouritesStatusItems(d));
            }
        }
    }

    /** The queue's count to every client, and its new list when it is the list browsed. */
    private static void queueChanged(Device d) throws IOException {
        favouritesStatus(d, true);
        Item queue = d.lists.playQueue();
        if (d.lists.current(d.browseSource) == queue && d.state == 7) {
            for (Session s : d.sessions) {
                s.event("GetActiveList", activeListItems(d, d.browseSource));
            }
        }
    }
}
