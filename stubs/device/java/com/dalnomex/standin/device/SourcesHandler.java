/*
 * Stand-in for the streamer: its sources as the user handles them — selecting one (the device
 * goes to the source's browse list or plays it), its customized name, the removable medium of a
 * source with one (status and eject), the Bluetooth phone connected to it (and its disconnect),
 * and the station automemory of a tuner, which finds stations one by one into the source's list.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;

class SourcesHandler implements Handler {
    /** The time the automemory takes to find one station. */
    static long automemoryStepMillis = 400;

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        Device.Source s = d.source(handle);
        if (s == null && command != 13) {
            return false;
        }
        switch (command) {
            case 257: // SELECT_SOURCE: browse sources go to their list, the others play
                if (BrowseHandler.streaming(s) || BrowseHandler.has(s, 258)) {
                    d.browseSource = handle;
                    d.setState(BrowseHandler.streaming(s) ? 7 : 4);
                } else {
                    d.playSource = handle;
                    d.setState(3);
                }
                return true;
            case 13: // GET_PLAY_SOURCE
                if (d.source(d.playSource) == null) {
                    session.sendError(13, handle, 5, "nothing playing");
                } else {
                    session.send(13, handle, new Frames.Payload().u16(d.playSource).get());
                }
                return true;
            case 543: // GET_CUSTOMIZED_NAME
                session.send(543, handle, new Frames.Payload().str(name(s)).get());
                return true;
            case 544: { // SET_CUSTOMIZED_NAME: an empty name is an invalid name
                String name = BrowseHandler.string(in).trim();
                if (name.isEmpty()) {
                    session.sendError(544, handle, 40, "invalid name");
                    return true;
                }
                s.customName = name;
                d.notifyAll(543, handle, new Frames.Payload().str(name).get());
                return true;
            }
            case 564: // GET_REMOVABLE_MEDIA_STATUS
                session.send(564, handle, new Frames.Payload().u8(d.mediaStatus).get());
                return true;
            case 565: // SET_REMOVABLE_MEDIA_SYSTEM_STATE: 1 open (eject), 2 close
                d.mediaStatus = in.readUnsignedByte() == 1 ? 1 : 3;
                d.notifyAll(564, handle, new Frames.Payload().u8(d.mediaStatus).get());
                return true;
            case 407: // IS_CONNECTED (Bluetooth)
                session.send(407, handle, connected(d));
                return true;
            case 408: // DISCONNECT_DEVICE
                d.bluetoothPhone = null;
                d.notifyAll(407, handle, connected(d));
                return true;
            case 566: // START_AUTOMEMORY
                if (!d.automemoryRunning) {
                    d.automemoryRunning = true;
                    d.automemoryFound = 0;
                    Thread run = new Thread(() -> automemory(d, handle), "stand-in automemory");
                    run.setDaemon(true);
                    run.start();
                }
                return true;
            case 567: // GET_AUTOMEMORY_STATUS
                session.send(567, handle, automemoryStatus(d));
                return true;
            default:
                return false;
        }
    }

    private static String name(Device.Source s) {
        return s.customName.isEmpty() ? s.defaultName : s.customName;
    }

    private static byte[] connected(Device d) {
        Frames.Payload p = new Frames.Payload().u8(d.bluetoothPhone != null ? 1 : 0);
        if (d.bluetoothPhone != null) {
            p.bytes(new byte[] {0x02, 0, 0, 0, 0x12, 0x34}).str(d.bluetoothPhone);
        }
        return p.get();
    }

    private static byte[] automemoryStatus(Device d) {
        return new Frames.Payload().u8(d.automemoryRunning ? 1 : 0).u8(d.automemoryFound).get();
    }

    /** Finds the stations of automemoryStations one by one into the tuner's list, telling each step. */
    private static void automemory(Device d, short handle) {
        try {
            for (String station : d.automemoryStations) {
                Thread.sleep(automemoryStepMillis);
                synchronized (d) {
                    d.lists.root(handle).add(Lists.station(station, "Stored by automemory"));
                    d.automemoryFound++;
                    d.notifyAll(567, handle, automemoryStatus(d));
                }
            }
            synchronized (d) {
                d.automemoryRunning = false;
                d.notifyAll(567, handle, automemoryStatus(d));
            }
        } catch (InterruptedException | IOException e) {
            d.automemoryRunning = false;
        }
    }
}
