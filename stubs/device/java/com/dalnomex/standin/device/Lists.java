/*
 * Stand-in for the streamer: the browse lists of its sources as it keeps them in memory — per
 * source a root folder (Item tree), the list each source shows now, and the play queue (the root
 * list of the capability-5 source) with its capacity and playing entry. Others fill it with
 * root(handle).add(...) / addFolder(...).
 */
package com.dalnomex.standin.device;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Lists {
    public static final short DAB = 0x108, FAVOURITES = 0x109;

    private final Device device;
    private final Map<Short, Item> roots = new HashMap<>();
    private final Map<Short, Item> current = new HashMap<>();
    /** Play queue: how many entries it takes and the 1-based entry playing (0: none). */
    public int queueMax = 50;
    public int queuePlayIndex;

    Lists(Device device) {
        this.device = device;
        device.sources.add(new Device.Source(DAB, 0x42, "DAB", 258, 259, 290, 297, 306));
        device.sources.add(new Device.Source(FAVOURITES, 0x81, "Favourites", 258, 259, 290, 291, 293, 294, 295,
                297, 298, 300, 304, 322));
        Item radio = root((short) 0x101);
        radio.addFolder("Jazz", station("Jazz FM", "Smooth jazz"), station("Blue Note Radio", "Bebop"),
                station("Swing Street", "Big band"));
        radio.addFolder("Rock", station("Classic Rock 101", "Rock"), station("Indie Wave", "Alternative"));
        Item local = radio.add(Item.folder("Local stations (offline)"));
        local.noselect = true;
        Item albums = root((short) 0x102).addFolder("Albums");
        albums.addFolder("Kind of Blue", Item.track("So What", "Miles Davis", "Kind of Blue"),
                Item.track("Freddie Freeloader", "Miles Davis", "Kind of Blue"),
                Item.track("Blue in Green", "Miles Davis", "Kind of Blue"));
        albums.addFolder("Blue Train", Item.track("Blue Train", "John Coltrane", "Blue Train"),
                Item.track("Moment's Notice", "John Coltrane", "Blue Train"));
        root((short) 0x102).addFolder("Playlists").icon = 5;
        Item usb = root((short) 0x103).addFolder("Recordings");
        for (int i = 1; i <= 40; i++) {
            usb.add(Item.track(String.format("Take %02d", i), "Studio", "Recordings"));
        }
        Item queue = root((short) 0x104);
        queue.add(Item.track("Naima", "John Coltrane", "Giant Steps"));
        queue.add(Item.track("Autumn Leaves", "Cannonball Adderley", "Somethin' Else"));
        Item dab = root(DAB);
        dab.add(station("DAB Klassik", "Classical"));
        dab.add(station("DAB News", "News"));
        Item favourites = root(FAVOURITES);
        favourites.add(station("Jazz FM", "Smooth jazz")).origin = 0x101;
        favourites.add(station("DAB Klassik", "Classical")).origin = DAB;
        favourites.add(station("Indie Wave", "Alternative")).origin = 0x101;
    }

    /** A radio station row: playable, its genre as secondary text. */
    public static Item station(String name, String genre) {
        Item station = Item.track(name, "", "");
        station.secondary = genre;
        station.icon = 6;
        return station;
    }

    /** The root list of a source (empty until rows are added), titled with its name. */
    public synchronized Item root(short source) {
        return roots.computeIfAbsent(source, h -> {
            Device.Source s = device.source(h);
            return Item.folder(s == null ? "" : s.defaultName);
        });
    }

    /** The list the source shows now. */
    public synchronized Item current(short source) {
        return current.getOrDefault(source, root(source));
    }

    public synchronized void setCurrent(short source, Item list) {
        current.put(source, list);
    }

    /** The play queue: the root list of the capability-5 source. */
    public Item playQueue() {
        for (Device.Source s : device.sources) {
            if (s.capability == 5) {
                return root(s.handle);
            }
        }
        return null;
    }

    /** The folder with that list id in any source's tree, or null. */
    public synchronized Item list(int listId) {
        for (Item root : roots.values()) {
            Item found = find(root, listId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Item find(Item folder, int listId) {
        if (folder.listId == listId) {
            return folder;
        }
        for (Item child : folder.children) {
            Item found = child.isFolder() ? find(child, listId) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The sources whose entries a source's root list holds (its filter targets). */
    public synchronized Set<Short> origins(short source) {
        Set<Short> origins = new LinkedHashSet<>();
        for (Item child : root(source).children) {
            if (child.origin != 0) {
                origins.add(child.origin);
            }
        }
        return origins;
    }
}
