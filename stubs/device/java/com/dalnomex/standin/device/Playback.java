/*
 * Stand-in for the streamer: what one of its sources plays — its tracks (stations for a tuner,
 * CD text for a disc, the rows of a list played from it), the current one, play state and time, repeat and shuffle, and for a tuner
 * its frequency and radio texts — as the device keeps it in memory. PlayHandler drives it.
 */
package com.dalnomex.standin.device;

import java.util.ArrayList;
import java.util.List;

public class Playback {
    /** A track, or a station of a tuner (title = station name, text = radio text, seconds 0). */
    public static class Track {
        public final String title, artist, album, format;
        public final int seconds;
        public long frequency;
        public String text = "";
        public int pty;
        /** Its play path (GET_CURRENT_PLAY_PATH) when it comes from a media server; null: /source/album. */
        public String path;
        /** The list row it plays (play(list, row)); null: none. */
        Item row;

        public Track(String title, String artist, String album, int seconds, String format) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.seconds = seconds;
            this.format = format;
        }

        static Track station(long frequency, String name, String text, int pty) {
            Track t = new Track(name, "", "", 0, "");
            t.frequency = frequency;
            t.text = text;
            t.pty = pty;
            return t;
        }
    }

    public final List<Track> tracks = new ArrayList<>();
    public int track;
    /** 1 stop, 2 play, 3 pause (the app's play states). */
    public int state = 1;
    public int time;
    /** repeat 1 off, 2 one, 3 all; random 1 off, 2 on. */
    public int repeat = 1, random = 1;
    /** Seek: speed 1..10 and direction (1 forward, -1 back, 0 not seeking). */
    public int seekSpeed = 1, seekDirection;
    /** Tuner: frequency off the station list while tuned by steps, and scanning. */
    public long frequency;
    public boolean scanning;
    /** Aux: its type. */
    public int auxType = 1;

    public Track current() {
        return tracks.isEmpty() ? null : tracks.get(Math.min(track, tracks.size() - 1));
    }

    /**
     * The playable rows of the list become the tracks (title, artist, album, length, its secondary
     * text as text, play path; a station on the frequency tuned) and it plays from the row on (a
     * folder: its first); row null: the rows again, the one playing before still current.
     */
    public void play(Item list, Item row) {
        Item playing = row != null ? row : current() == null ? null : current().row;
        if (row != null) {
            track = 0;
            time = 0;
        }
        tracks.clear();
        for (Item i : list.children) {
            if (!i.isFolder()) {
                if (i == playing) {
                    track = tracks.size();
                }
                Track t = new Track(i.title, i.artist, i.album, i.seconds, "FLAC");
                t.text = i.secondary;
                t.frequency = frequency;
                t.path = i.serverPath;
                t.row = i;
                tracks.add(t);
            }
        }
    }

    /** The initial content of each source of the device, by capability id. */
    static void fill(Device d) {
        for (Device.Source s : d.sources) {
            Playback p = new Playback();
            switch (s.capability) {
                case 0x01:
                    p.tracks.add(new Track("Morning Jazz", "Jazz Radio", "", 0, "MP3"));
                    p.tracks.add(new Track("Talk Today", "News Radio", "", 0, "AAC"));
                    break;
                case 0x02:
                    p.tracks.add(new Track("So What", "Miles Davis", "Kind of Blue", 562, "FLAC"));
                    p.tracks.add(new Track("Blue in Green", "Miles Davis", "Kind of Blue", 337, "FLAC"));
                    p.tracks.add(new Track("Naima", "John Coltrane", "Giant Steps", 261, "MP3"));
                    break;
                case 0x03:
                    p.tracks.add(new Track("Holiday Song", "Home Band", "USB Mix", 185, "MP3"));
                    break;
                case 0x43:
                    p.tracks.add(Track.station(87600, "RADIO 1", "News at noon", 1));
                    p.tracks.add(Track.station(98400, "CLASSIC", "Bach: Cello Suite No. 1", 14));
                    p.frequency = 87600;
                    break;
                case 0x42:
                    p.tracks.add(Track.station(225648, "City DAB", "Traffic on the ring road", 3));
                    p.tracks.add(Track.station(227360, "Jazz DAB", "Now: Take Five", 21));
                    p.frequency = 225648;
                    break;
                case 0x44:
                    p.tracks.add(new Track("Prelude", "Studio Orchestra", "Evening Concert", 95, ""));
                    p.tracks.add(new Track("Nocturne", "Studio Orchestra", "Evening Concert", 240, ""));
                    p.tracks.add(new Track("Finale", "Studio Orchestra", "Evening Concert", 180, ""));
                    break;
                default:
                    break;
            }
            d.playback.put(s.handle, p);
        }
    }
}
