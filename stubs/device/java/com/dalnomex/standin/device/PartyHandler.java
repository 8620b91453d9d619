/*
 * Stand-in for the streamer: party mode (several devices play together). Its NetAPI list of the
 * other media renderers on the network (GetUPnPMediaRendererList, the event
 * UPnPMediaRendererListChanged), PMClientControl to let one join or leave this device's party,
 * Stop to leave the party it plays in; in the tunnel the party-mode client setting (520: visible,
 * active client), the master client setting (772: enabled) and the play source (13), which a
 * party client does not have (error 104).
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

class PartyHandler implements Handler {
    static final int CLIENT = 520, MASTER_CLIENT = 772;

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        switch (command) {
            case 13: // GET_PLAY_SOURCE
                if (d.partyOf != null) {
                    session.sendError(13, handle, 104, "party mode client");
                } else if (d.playSource == -1) {
                    session.sendError(13, handle, 5, "nothing playing");
                } else {
                    session.send(13, handle, new Frames.Payload().u16(d.playSource).get());
                }
                return true;
            case 1075: // GET_PM_CLIENT_VISIBLE
                session.send(1075, handle, new Frames.Payload().u8(d.partyVisible ? 1 : 0).get());
                return true;
            case 1076: // SET_PM_CLIENT_VISIBLE
                d.partyVisible = in.readUnsignedByte() != 0;
                d.notifyAll(1075, handle, new Frames.Payload().u8(d.partyVisible ? 1 : 0).get());
                listChanged(d.network);
                return true;
            case 1077: // GET_IS_ACTIVE_PM_CLIENT
                session.send(1077, handle, new Frames.Payload().u8(d.partyOf != null ? 1 : 0).get());
                return true;
            case 1569: // GET_PM_MASTER_ENABLED
                session.send(1569, handle, new Frames.Payload().u8(d.partyMaster ? 1 : 0).get());
                return true;
            case 1570: // SET_PM_MASTER_ENABLED: 0 ends the party
                if (in.readUnsignedByte() == 0) {
                    synchronized (PartyHandler.class) {
                        for (Device p : d.network) {
                            if (p.partyOf == d) {
                                leave(p);
                            }
                        }
                        setMaster(d, false);
                    }
                } else {
                    setMaster(d, true);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        Device d = session.device;
        synchronized (PartyHandler.class) {
            switch (name) {
                case "GetUPnPMediaRendererList": {
                    StringBuilder mr = new StringBuilder();
                    int index = 0, clients = 0;
                    for (Device p : d.network) {
                        if (p != d) {
                            clients += p.partyOf == d ? 1 : 0;
                            mr.append("<map><item name=\"index\" int=\"").append(++index)
                                    .append("\"/><item name=\"udn\" string=\"uuid:").append(p.udn)
                                    .append("\"/><item name=\"name\" string=\"").append(escape(p.deviceName))
                                    .append("\"/><item name=\"model\" string=\"").append(escape(p.model))
                                    .append("\"/><item name=\"addr\" string=\"").append(p.ipString())
                                    .append("\"/><item name=\"pm_support\" int=\"").append(p.partyVisible ? 1 : 0)
                                    .append("\"/><item name=\"is_client\" int=\"").append(p.partyOf == d ? 1 : 0)
                                    .append("\"/></map>");
                        }
                    }
                    session.reply(id, name, "<item name=\"pm_clients\" int=\"" + clients + "\"/><item name=\"mr\"><array>"
                            + mr + "</array></item>");
                    return true;
                }
                case "PMClientControl": {
                    Device p = null;
                    for (Device n : d.network) {
                        if (n != d && ("uuid:" + n.udn).equals(args.get("udn"))) {
                            p = n;
                        }
                    }
                    String cmd = args.get("cmd");
                    if (p == null || !p.partyVisible) {
                        session.error(id, name, 3, "no party mode renderer " + args.get("udn"));
                    } else if ("1".equals(cmd)) {
                        session.reply(id, name, null);
                        join(p, d);
                    } else if ("2".equals(cmd)) {
                        session.reply(id, name, null);
                        if (p.partyOf == d) {
                            leave(p);
                        }
                    } else {
                        session.error(id, name, 4, "no such command " + cmd);
                    }
                    return true;
                }
                case "Stop": // a party client leaves its party; otherwise Stop belongs to playback
                    if (d.partyOf == null) {
                        return false;
                    }
                    session.reply(id, name, null);
                    leave(d);
                    return true;
                default:
                    return false;
            }
        }
    }

    /** Renderer p joins master's party (leaving any other), and master becomes party master. */
    static synchronized void join(Device p, Device master) throws IOException {
        if (p.partyOf != null && p.partyOf != master) {
            leave(p);
        }
        p.partyOf = master;
        setting(p, CLIENT, 1077, 1);
        setMaster(master, true);
        listChanged(p.network);
    }

    /** Renderer p leaves its party; the party ends with its last client. */
    static synchronized void leave(Device p) throws IOException {
        Device master = p.partyOf;
        p.partyOf = null;
        setting(p, CLIENT, 1077, 0);
        boolean clientsLeft = false;
        for (Device n : p.network) {
            clientsLeft |= n.partyOf == master;
        }
        if (!clientsLeft) {
            setMaster(master, false);
        }
        listChanged(p.network);
    }

    private static void setMaster(Device d, boolean enabled) throws IOException {
        if (d.partyMaster != enabled) {
            d.partyMaster = enabled;
            setting(d, MASTER_CLIENT, 1569, enabled ? 1 : 0);
        }
    }

    /** Tells the device's clients a new value of its setting (capability, under its setting handle). */
    private static void setting(Device d, int capability, int command, int value) throws IOException {
        for (int[] descriptor : d.descriptors) {
            if (descriptor[0] == capability) {
                d.notifyAll(command, (short) descriptor[1], new Frames.Payload().u8(value).get());
            }
        }
    }

    /** The renderer list of every device on the network changed. */
    private static void listChanged(Iterable<Device> network) throws IOException {
        for (Device n : network) {
            for (Session s : n.sessions) {
                s.event("UPnPMediaRendererListChanged", "<item name=\"changed\" int=\"1\"/>");
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
