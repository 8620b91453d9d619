/*
 * Stand-in for the streamer: playback — the play source, transport (play, pause, stop, next,
 * previous, seek), play time advancing with its clock while playing, repeat and shuffle, tuner
 * stations and radio texts (FM, DAB), CD tracks and CD text, the Bluetooth phone, the aux type,
 * and adding what plays to the play queue or another source (the play queue plays the rows of its
 * Lists list). Streaming sources (capability 1..6)
 * answer over NetAPI (GetNowPlaying...), the others over the tunnel; every change is pushed to
 * all clients as the device's events.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class PlayHandler implements Handler {
    private static final String[] STATES = {"", "stop", "play", "pause"};
    private static final String[] REPEATS = {"", "off", "one", "all"};
    private Timer clock;

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        Device.Source s = d.source(handle);
        Playback p = d.playback.get(handle);
        switch (command) {
            case 13: // GET_PLAY_SOURCE
                if (d.playSource == -1) {
                    session.sendError(13, handle, 5, "nothing playing");
                } else {
                    session.send(13, handle, new Frames.Payload().u16(d.playSource).get());
                }
                return true;
            case 257: // SELECT_SOURCE: a source without lists plays at once; the playing one shows its play view
                if (s == null || BrowseHandler.has(s, 258) && handle != d.playSource) {
                    return false;
                }
                play(d, s);
                return true;
            default:
                break;
        }
        if (s == null || p == null) {
            return false;
        }
        sync(d, s, p);
        Playback.Track t = p.current();
        switch (command) {
            case 518: case 520: case 522: case 524: case 525: // PLAY STOP PAUSE PREVIOUS NEXT
                session.send(command, handle, new byte[0]);
                transport(d, s, p, command);
                return true;
            case 519: case 521: case 523: // IS_PLAYING IS_STOPPED IS_PAUSED
                session.send(command, handle, new Frames.Payload().u8(p.state == (command == 519 ? 2 : command == 521 ? 1 : 3) ? 1 : 0).get());
                return true;
            case 402: // GET_CURRENT_PLAYTIME
                session.send(402, handle, new Frames.Payload().u32(p.time).get());
                return true;
            case 539: // SET_REPEAT
                p.repeat = in.readUnsignedByte();
                d.notifyAll(540, handle, new Frames.Payload().u8(p.repeat).get());
                return true;
            case 540: // GET_REPEAT
                session.send(540, handle, new Frames.Payload().u8(p.repeat).get());
                return true;
            case 541: // SET_RANDOM
                p.random = in.readUnsignedByte();
                d.notifyAll(542, handle, new Frames.Payload().u8(p.random).get());
                return true;
            case 542: // GET_RANDOM
                session.send(542, handle, new Frames.Payload().u8(p.random).get());
                return true;
            case 526: // SET_SEEK_SPEED
                p.seekSpeed = in.readUnsignedByte();
                return true;
            case 528: case 529: // START_SEEK_DECREASING / INCREASING
                p.seekDirection = command == 529 ? 1 : -1;
                d.notifyAll(531, handle, new Frames.Payload().u8(1).get());
                startClock(d);
                return true;
            case 530: // STOP_SEEK
                p.seekDirection = 0;
                d.notifyAll(531, handle, new Frames.Payload().u8(0).get());
                return true;
            case 536: // GET_CURRENT_PLAY_PATH
                session.send(536, handle, new Frames.Payload().str(t == null ? "/" : t.path != null ? t.path : "/" + s.defaultName + "/" + t.album).get());
                return true;
            // tuners
            case 386: // IS_SCANNING
                session.send(386, handle, new Frames.Payload().u8(p.scanning ? 1 : 0).get());
                return true;
            case 391: // IS_TUNED: 2 decoding a station, 1 tuned to a frequency without one
                session.send(391, handle, new Frames.Payload().u8(station(p) != null ? 2 : 1).get());
                return true;
            case 392: // GET_CURRENT_FREQUENCY
                session.send(392, handle, new Frames.Payload().u32(p.frequency).get());
                return true;
            case 394: // GET_SIGNAL_STRENGTH
                session.send(394, handle, new Frames.Payload().u16(station(p) != null ? 80 : 12).get());
                return true;
            case 395: case 396: case 399: { // GET_LABEL / SHORT_LABEL / PROGRAM_SERVICE_NAME
                Playback.Track st = station(p);
                String name = st == null ? "" : command == 396 ? st.title.split(" ")[0] : st.title;
                session.send(command, handle, new Frames.Payload().str(name).get());
                return true;
            }
            case 397: case 400: // GET_DYNAMIC_LABEL / RADIO_TEXT
                session.send(command, handle, new Frames.Payload().str(station(p) == null ? "" : station(p).text).get());
                return true;
            case 398: // GET_PTY
                session.send(398, handle, new Frames.Payload().u8(station(p) == null ? 0 : station(p).pty).get());
                return true;
            case 385: case 387: case 388: // START_SCAN (DAB), SCAN_UP, SCAN_DOWN: to the next station found
                transport(d, s, p, command == 388 ? 524 : 525);
                return true;
            case 389: case 390: // STEP_UP / STEP_DOWN by 100 kHz (FM)
                tune(d, s, p, p.frequency + (command == 389 ? 100 : -100));
                return true;
            case 393: // SET_CURRENT_FREQUENCY
                tune(d, s, p, in.readInt() & 0xFFFFFFFFL);
                return true;
            // CD
            case 403: // GET_TOTAL_TRACK_NUMBER: error 22 without a disc
                if (p.tracks.isEmpty()) {
                    session.sendError(403, handle, 22, "no disc");
                } else {
                    session.send(403, handle, new Frames.Payload().u8(p.tracks.size()).get());
                }
                return true;
            case 404: // GET_TRACK_NUMBER
                session.send(404, handle, new Frames.Payload().u8(p.tracks.isEmpty() ? 0 : p.track + 1).get());
                return true;
            case 401: { // GET_TOTAL_PLAYTIME: scope 1 the disc, 2 the current track, 3 the given track
                int scope = in.readUnsignedByte(), track = in.readUnsignedByte();
                long seconds = 0;
                for (int i = 0; i < p.tracks.size(); i++) {
                    if (scope == 1 || scope == 2 && i == p.track || scope == 3 && i == track - 1) {
                        seconds += p.tracks.get(i).seconds;
                    }
                }
                session.send(401, handle, new Frames.Payload().u8(scope).u8(track).u32(seconds).get());
                return true;
            }
            case 560: { // GET_CD_INFO: scope 1 the disc's title and artist, 2 the current track's
                int scope = in.readUnsignedByte(), track = in.readUnsignedByte();
                session.send(560, handle, new Frames.Payload().u8(scope).u8(track).u32(t == null ? 0 : t.seconds)
                        .str(t == null ? "" : scope == 1 ? t.album : t.title).str(t == null ? "" : t.artist).get());
                return true;
            }
            case 406: // PLAY_LIST_ITEM: a row of the play queue
                p.track = Math.max(0, Math.min(p.tracks.size() - 1, in.readInt() - 1));
                p.time = 0;
                session.send(406, handle, new byte[0]);
                if (d.playSource == handle) {
                    transport(d, s, p, 518);
                } else {
                    play(d, s);
                }
                return true;
            case 405: // PLAY_TRACK
                p.track = Math.max(0, Math.min(p.tracks.size() - 1, in.readUnsignedByte() - 1));
                p.time = 0;
                transport(d, s, p, 518);
                return true;
            // Bluetooth and aux
            case 407: // IS_CONNECTED
                Frames.Payload connected = new Frames.Payload().u8(d.bluetoothPhone == null ? 0 : 1);
                if (d.bluetoothPhone != null) {
                    connected.bytes(new byte[] {2, 0, 0, 0, 0x0B, 0x01}).str(d.bluetoothPhone);
                }
                session.send(407, handle, connected.get());
                return true;
            case 553: // GET_AUX_TYPE
                session.send(553, handle, new Frames.Payload().u8(p.auxType).get());
                return true;
            // adding what plays to another source (header handle: the target)
            case 546: case 555: { // ADD_CURRENT_PLAYBACK (AT_POSITION)
                Playback.Track playing = playing(d);
                if (playing != null) {
                    Item list = d.lists.root(handle);
                    int position = command == 555 ? in.readInt() - 1 : list.children.size();
                    list.add(Math.max(0, Math.min(position, list.children.size())), row(playing));
                    sync(d, s, p);
                }
                session.send(command, handle, new byte[0]);
                if (playing != null && d.browseSource == handle) {
                    d.notifyAll(513, handle, BrowseHandler.activeList(d.lists.current(handle)));
                }
                return true;
            }
            case 558: { // GET_HANDLES_SUPPORTED_FOR_ADDING: what plays on a streaming source can be added to the queue
                int extension = in.readUnsignedShort();
                if (extension != 292 && extension != 299) {
                    return false;
                }
                Frames.Payload handles = new Frames.Payload();
                int n = 0;
                for (Device.Source from : d.sources) {
                    if (s.capability == 5 && from.capability >= 1 && from.capability <= 3) {
                        handles.u16(from.handle);
                        n++;
                    }
                }
                session.send(558, handle, new Frames.Payload().u16(extension).u16(n).bytes(handles.get()).get());
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        Device d = session.device;
        synchronized (d) {
            Device.Source s = d.source(d.playSource);
            Playback p = d.playback.get(d.playSource);
            Playback queue = queue(d);
            switch (name) {
                case "GetNowPlaying":
                    session.reply(id, name, nowPlaying(d));
                    return true;
                case "Play": case "Pause": case "Stop": case "Next": case "Previous":
                    session.reply(id, name, null);
                    if (s != null && BrowseHandler.streaming(s)) {
                        transport(d, s, p, name.equals("Play") ? 518 : name.equals("Pause") ? 522
                                : name.equals("Stop") ? 520 : name.equals("Next") ? 525 : 524);
                    }
                    return true;
                case "IsStopped":
                    session.reply(id, name, "<item name=\"stop\" int=\"" + (p == null || p.state == 1 ? 1 : 0) + "\"/>");
                    return true;
                case "SetRepeat":
                case "SetRandom":
                case "SetSeek2Time":
                    session.reply(id, name, null);
                    if (p != null) {
                        if (name.equals("SetRepeat")) {
                            p.repeat = java.util.Arrays.asList(REPEATS).indexOf(args.get("repeat"));
                        } else if (name.equals("SetRandom")) {
                            p.random = "0".equals(args.get("random")) ? 1 : 2;
                        } else if (p.current() != null) {
                            p.time = Math.max(0, Math.min(p.current().seconds, Integer.parseInt(args.get("pos"))));
                        }
                        pushNowPlaying(d);
                    }
                    return true;
                case "AddNowPlayingToFavourites": {
                    Playback.Track playing = playing(d);
                    if (queue == null || playing == null || queue.tracks.size() >= d.lists.queueMax) {
                        session.error(id, name, 5, "cannot add");
                        return true;
                    }
                    int position = Integer.parseInt(args.getOrDefault("favlist_pos", "0"));
                    d.lists.playQueue().add(position < 1 || position > queue.tracks.size() ? queue.tracks.size() : position - 1, row(playing));
                    session.reply(id, name, null);
                    BrowseHandler.favouritesStatus(d, true);
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    private static Playback queue(Device d) {
        for (Device.Source s : d.sources) {
            if (s.capability == 5) {
                sync(d, s, d.playback.get(s.handle));
                return d.playback.get(s.handle);
            }
        }
        return null;
    }

    /** The play queue's tracks are the rows of its list, as the browse side keeps them. */
    private static void sync(Device d, Device.Source s, Playback p) {
        if (s.capability == 5) {
            p.play(d.lists.root(s.handle), null);
        }
    }

    /** A list row for what plays, to add it to a list. */
    private static Item row(Playback.Track t) {
        Item row = Item.track(t.title, t.artist, t.album);
        row.seconds = t.seconds;
        return row;
    }

    /** The queue's entry playing (1-based; 0: the queue does not play), its tracks synced to its rows first. */
    static int queueIndex(Device d) {
        Playback queue = queue(d);
        Device.Source s = d.source(d.playSource);
        return queue != null && s != null && s.capability == 5 && queue.state != 1 ? queue.tracks.indexOf(queue.current()) + 1 : 0;
    }

    /** The track the play source plays (a copy for adding elsewhere), null when nothing plays. */
    private static Playback.Track playing(Device d) {
        Playback p = d.playback.get(d.playSource);
        return p == null ? null : p.current();
    }

    private static Playback.Track station(Playback p) {
        for (Playback.Track t : p.tracks) {
            if (t.frequency == p.frequency) { // of the stations on one frequency (a DAB ensemble), the one chosen
                return p.current().frequency == p.frequency ? p.current() : t;
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    private static String item(String name, String value) {
        return "<item name=\"" + name + "\" string=\"" + esc(value) + "\"/>";
    }

    private static String item(String name, int value) {
        return "<item name=\"" + name + "\" int=\"" + value + "\"/>";
    }

    /** The NetAPI now-playing map of the play source (a streaming one), or a stopped one. */
    private static String nowPlaying(Device d) {
        Device.Source s = d.source(d.playSource);
        Playback p = d.playback.get(d.playSource);
        Playback.Track t = s == null || !BrowseHandler.streaming(s) ? null : p.current();
        StringBuilder m = new StringBuilder();
        m.append(item("source", s == null ? "" : s.capability == 1 ? "iradio" : s.capability == 2 ? "upnp"
                : s.capability == 3 ? "usb" : s.capability == 5 ? "favorites" : ""));
        m.append(item("source_name", s == null ? "" : s.defaultName));
        m.append(item("state", STATES[t == null ? 1 : p.state]));
        m.append(item("play_time", t == null ? 0 : p.time));
        m.append(item("seek2time", t != null && t.seconds > 0 ? 1 : 0));
        m.append(item("favourites_index", s != null && s.capability == 5 && t != null ? p.track + 1 : 0));
        m.append("<item name=\"playback\"><map>").append(item("repeat", REPEATS[p == null ? 1 : p.repeat]))
                .append(item("random", p != null && p.random == 2 ? 1 : 0)).append("</map></item>");
        if (t != null) {
            m.append(item("title", t.title));
            m.append("<item name=\"format\"><map>").append(item("format", t.format))
                    .append(item("samplerate", 44100)).append(item("bitrate", t.format.equals("FLAC") ? 1411000 : 320000))
                    .append(item("channels", 2)).append(item("track_time", t.seconds)).append(item("stream_url", "http://127.0.0.1/"
                            + Math.abs(t.title.hashCode()) + "." + t.format.toLowerCase()))
                    .append("</map></item>");
            m.append("<item name=\"metadata\"><map>").append(item("type", "audio")).append(item("artist", t.artist))
                    .append(item("album", t.album)).append(item("descr", t.text)).append("</map></item>");
        }
        return m.toString();
    }

    private static void pushNowPlaying(Device d) throws IOException {
        for (Session c : d.sessions) {
            c.event("GetNowPlaying", nowPlaying(d));
        }
    }

    /** The source becomes the play source and plays (a Bluetooth one with a phone); the device shows its play view. */
    void play(Device d, Device.Source s) throws IOException {
        Playback p = d.playback.get(s.handle);
        sync(d, s, p);
        if (s.handle != d.playSource) {
            stopOthers(d, s.handle);
            d.playSource = s.handle;
            if (p.state != 2 && (s.capability != 0x45 || d.bluetoothPhone != null)) {
                transport(d, s, p, 518);
            }
        }
        d.setState(BrowseHandler.streaming(s) ? 6 : 3);
    }

    /** Whatever plays on other sources stops: the device plays one source at a time. */
    private static void stopOthers(Device d, short handle) {
        for (Map.Entry<Short, Playback> e : d.playback.entrySet()) {
            if (e.getKey() != handle) {
                e.getValue().state = 1;
            }
        }
    }

    /** A transport command (tunnel ids: 518 play, 520 stop, 522 pause, 524 previous, 525 next). */
    void transport(Device d, Device.Source s, Playback p, int command) throws IOException {
        if (p.tracks.isEmpty() && s.capability != 0x45 && s.capability != 0x41) {
            return;
        }
        int n = Math.max(1, p.tracks.size());
        switch (command) {
            case 518:
                p.state = 2;
                break;
            case 520:
                p.state = 1;
                p.time = 0;
                break;
            case 522:
                p.state = p.state == 2 ? 3 : p.state;
                break;
            case 524: // previous: the start of the track after its first seconds, else the track before
                if (p.time > 3 && s.capability != 0x42 && s.capability != 0x43) {
                    p.time = 0;
                } else {
                    p.track = (p.track + n - 1) % n;
                    p.time = 0;
                }
                break;
            case 525:
                p.track = p.random == 2 && n > 1 ? (p.track + 1 + (int) (Math.random() * (n - 1))) % n : (p.track + 1) % n;
                p.time = 0;
                break;
            default:
                break;
        }
        if (s.capability == 0x42 || s.capability == 0x43) {
            p.frequency = p.current().frequency;
        }
        changed(d, s, p);
        if (p.state == 2) {
            startClock(d);
        }
    }

    private void tune(Device d, Device.Source s, Playback p, long frequency) throws IOException {
        p.frequency = frequency;
        Playback.Track st = station(p);
        if (st != null) {
            p.track = p.tracks.indexOf(st);
        }
        changed(d, s, p);
    }

    /** Tells every client what changed, as the device pushes it for the source's kind, and the queue's entry playing. */
    private static void changed(Device d, Device.Source s, Playback p) throws IOException {
        BrowseHandler.favouritesStatus(d, false);
        short h = s.handle;
        if (BrowseHandler.streaming(s)) {
            if (h == d.playSource) {
                pushNowPlaying(d);
            }
            return;
        }
        d.notifyAll(519, h, new Frames.Payload().u8(p.state == 2 ? 1 : 0).get());
        d.notifyAll(521, h, new Frames.Payload().u8(p.state == 1 ? 1 : 0).get());
        d.notifyAll(523, h, new Frames.Payload().u8(p.state == 3 ? 1 : 0).get());
        d.notifyAll(402, h, new Frames.Payload().u32(p.time).get());
        if (s.capability == 0x42 || s.capability == 0x43) {
            Playback.Track st = station(p);
            d.notifyAll(392, h, new Frames.Payload().u32(p.frequency).get());
            d.notifyAll(s.capability == 0x43 ? 399 : 395, h, new Frames.Payload().str(st == null ? "" : st.title).get());
            d.notifyAll(s.capability == 0x43 ? 400 : 397, h, new Frames.Payload().str(st == null ? "" : st.text).get());
            d.notifyAll(398, h, new Frames.Payload().u8(st == null ? 0 : st.pty).get());
        } else if (s.capability == 0x44) {
            d.notifyAll(404, h, new Frames.Payload().u8(p.track + 1).get());
        }
    }

    /** The device's clock: each second the play time of what plays (or seeks) moves on. */
    private synchronized void startClock(Device d) {
        if (clock != null) {
            return;
        }
        clock = new Timer("stand-in " + d.name + " play clock", true);
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (d) {
                    try {
                        if (!tick(d)) {
                            stopClock();
                        }
                    } catch (IOException e) {
                        // a client went away; the others go on
                    }
                }
            }
        }, 1000, 1000);
    }

    private synchronized void stopClock() {
        if (clock != null) {
            clock.cancel();
            clock = null;
        }
    }

    /** One second of playing; false when nothing plays or nobody listens. */
    private boolean tick(Device d) throws IOException {
        Device.Source s = d.source(d.playSource);
        Playback p = d.playback.get(d.playSource);
        if (s == null || p == null || d.sessions.isEmpty() || p.state != 2 && p.seekDirection == 0) {
            return false;
        }
        Playback.Track t = p.current();
        int seconds = t == null ? 0 : t.seconds;
        p.time += p.seekDirection == 0 ? 1 : p.seekDirection * p.seekSpeed * 5;
        if (p.time < 0) {
            p.time = 0;
        }
        if (seconds > 0 && p.time >= seconds) { // end of the track: the next, again or stop
            p.time = 0;
            if (p.repeat == 1 && p.track == p.tracks.size() - 1 && p.random != 2) {
                p.state = 1;
                p.track = 0;
            } else if (p.repeat != 2) {
                transport(d, s, p, 525);
                return true;
            }
            changed(d, s, p);
            return true;
        }
        if (BrowseHandler.streaming(s)) {
            for (Session c : d.sessions) {
                c.event("GetNowPlayingTime", item("play_time", p.time));
            }
        } else {
            d.notifyAll(402, s.handle, new Frames.Payload().u32(p.time).get());
        }
        return true;
    }
}
