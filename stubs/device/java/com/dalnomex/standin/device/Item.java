/*
 * Stand-in for the streamer: one entry of its browse lists — a folder (a list of its own, with a
 * list id) or a track/station — as the device keeps them in memory. Lists.java holds the tree of
 * each source.
 */
package com.dalnomex.standin.device;

import java.util.ArrayList;
import java.util.List;

public class Item {
    private static int nextListId = 1;

    public String title;
    public String artist = "", album = "", secondary = "";
    /** The row's icon type: its UPnP class as the NetAPI rows carry it (3 track, 5 playlist, 7 folder...). */
    public int icon;
    public String streamUrl = "";
    /** A media server's container or item the UPnP source shows: "/4/uuid:<server UDN>/<object id>"; else null. */
    public String serverPath;
    /** A row the device shows but does not let the user select (greyed). */
    public boolean noselect;
    /** The source an entry comes from (filter targets); 0: the source whose list holds it. */
    public short origin;
    /** A track's length in seconds, 0 when not known. */
    public int seconds;
    /** null for a track or station; the rows of a folder otherwise. */
    public final List<Item> children;
    public Item parent;
    /** The list id the device gives a folder; a new one after each change of its rows. */
    public int listId;

    private Item(String title, List<Item> children) {
        this.title = title;
        this.children = children;
        if (children != null) {
            listId = nextListId++;
        }
    }

    public static Item folder(String title) {
        Item folder = new Item(title, new ArrayList<>());
        folder.icon = 7;
        return folder;
    }

    public static Item track(String title, String artist, String album) {
        Item track = new Item(title, null);
        track.artist = artist;
        track.album = album;
        track.secondary = artist;
        track.icon = 3;
        track.streamUrl = "http://127.0.0.1:8200/" + Math.abs((title + artist + album).hashCode()) + ".flac";
        return track;
    }

    /** Appends a row to this folder and returns it (to chain further rows into a new folder). */
    public synchronized Item add(Item child) {
        return add(children.size(), child);
    }

    /** Puts a row at a 0-based position of this folder. */
    public synchronized Item add(int position, Item child) {
        child.parent = this;
        children.add(Math.max(0, Math.min(position, children.size())), child);
        changed();
        return child;
    }

    /** Appends a folder with the given rows and returns it. */
    public Item addFolder(String title, Item... rows) {
        Item folder = add(folder(title));
        for (Item row : rows) {
            folder.add(row);
        }
        return folder;
    }

    public boolean isFolder() {
        return children != null;
    }

    /** The rows' list changed: the device gives it a new list id, so the app reads it again. */
    public void changed() {
        listId = nextListId++;
    }

    public int depth() {
        return parent == null ? 0 : parent.depth() + 1;
    }

    /** A copy of a track, for adding it to another list. */
    public Item copy() {
        Item copy = isFolder() ? folder(title) : track(title, artist, album);
        copy.secondary = secondary;
        copy.icon = icon;
        copy.streamUrl = streamUrl;
        copy.origin = origin;
        copy.seconds = seconds;
        if (isFolder()) {
            for (Item child : children) {
                copy.add(child.copy());
            }
        }
        return copy;
    }

    /** This folder's row, 1-based, or null. */
    public Item row(long row) {
        return children == null || row < 1 || row > children.size() ? null : children.get((int) row - 1);
    }

    @Override
    public String toString() {
        return title;
    }
}
