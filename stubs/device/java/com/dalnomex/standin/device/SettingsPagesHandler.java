/*
 * Stand-in for the streamer: the settings of its device settings pages — sound, sources, UPnP
 * access, alarm clocks and timers, auto standby, DAB band, control, CD, Bluetooth, headphone and
 * USB. init puts their values into Device.settings, which SettingsCoreHandler reads and writes;
 * the settings with rules of their own (pending source switches, level adjustment, alarm source
 * and test, sleep timer and short-time alarm, paired Bluetooth devices, USB port) are answered here.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingsPagesHandler implements Handler {
    /** Longest short-time alarm the device takes, in minutes. */
    static final int SHORT_ALARM_MAX = 120;
    static final String[] USB_PORTS = {"Front USB", "Rear USB"};

    /** Sources that can be switched off, those switched off, and the switches the app sent (source: on). */
    final List<Short> switchable = new ArrayList<>();
    final List<Device.Source> switchedOff = new ArrayList<>();
    final Map<Short, Boolean> pendingSwitches = new LinkedHashMap<>();
    /** Paired Bluetooth devices: name and address. */
    final Map<String, byte[]> paired = new LinkedHashMap<>();
    int usbPort;
    long sleepTimerEnd;

    @Override
    public void init(Device d) {
        put(d, 561, 1050, new Frames.Payload().u16(0).u8(10));
        put(d, 562, 1052, new Frames.Payload().u8(2));
        for (int mode = 1; mode <= 3; mode++) {
            d.settings.put(Device.key(d.handleOf(562), 1053, mode), new Frames.Payload().u8(mode).u16(0).u16(-6).u16(6).get());
        }
        String[][] options = {{"Off", "On"}, {"Free-standing", "Wall", "Corner"}, {"Small", "Large"}, {"Off", "On"}, {"Off", "On"}};
        for (int id = 1; id <= 5; id++) {
            Frames.Payload texts = new Frames.Payload().u8(id);
            for (int option = 0; option < options[id - 1].length; option++) {
                texts.u16(option).str(options[id - 1][option]);
            }
            d.settings.put(Device.key(d.handleOf(563), 1055, id),
                    new Frames.Payload().u8(id).u16(0).u16(0).u16(options[id - 1].length - 1).get());
            d.settings.put(Device.key(d.handleOf(563), 1056, id), texts.get());
        }
        put(d, 566, 1062, new Frames.Payload().u8(0).u16(40));
        put(d, 570, 1071, new Frames.Payload().u16(15).u16(0).u16(60));
        put(d, 571, 1073, new Frames.Payload().u8(1));
        put(d, 571, 1071, new Frames.Payload().u16(15).u16(0).u16(60));
        Frames.Payload levels = new Frames.Payload().u16(2);
        for (short source : new short[] {0x105, 0x106}) {
            levels.u16(source).u8(2).u8(0).u8(-12).u8(12); // half dB steps
        }
        put(d, 572, 1089, levels);
        put(d, 565, 1060, new Frames.Payload().u8(0));
        put(d, 518, 1037, new Frames.Payload().u8(1));
        put(d, 785, 1547, new Frames.Payload().u8(0));
        put(d, 785, 1549, new Frames.Payload().u8(7).u8(30));
        put(d, 786, 1547, new Frames.Payload().u8(1));
        put(d, 786, 1549, new Frames.Payload().u8(6).u8(45));
        // alarm sources: beep, Internet Radio, FM preset 2
        put(d, 786, 1551, new Frames.Payload().u16(3).u16(-1).u16(0).u16(0x101).u16(0).u16(0x105).u16(2));
        put(d, 786, 1552, new Frames.Payload().u16(-1).u16(0));
        put(d, 786, 1554, new Frames.Payload().u16(12).u16(5).u16(40));
        put(d, 786, 1558, new Frames.Payload().u8(0x3E)); // Monday to Friday
        put(d, 787, 1568, new Frames.Payload().u8(0));
        put(d, 770, 1541, new Frames.Payload().u8(1));
        put(d, 564, 1058, new Frames.Payload().u8(0));
        put(d, 568, 1067, new Frames.Payload().u8(0));
        put(d, 569, 1069, new Frames.Payload().u8(0));
        put(d, 521, 1078, new Frames.Payload().u8(1));
        put(d, 522, 1080, new Frames.Payload().u8(1));
        put(d, 526, 1092, new Frames.Payload().u8(1));
        put(d, 527, 1096, new Frames.Payload().u8(1));
        put(d, 527, 1094, new Frames.Payload().u16(20).u16(0).u16(60));
        put(d, 528, 1098, new Frames.Payload().u8(1));
        put(d, 573, 1100, new Frames.Payload().u8(0));
        put(d, 525, 1087, new Frames.Payload().u8(0));
        paired.put("Phone", new byte[] {0x00, 0x1A, 0x7D, (byte) 0xDA, 0x71, 0x13});
        paired.put("Tablet", new byte[] {0x00, 0x1A, 0x7D, (byte) 0xDA, 0x71, 0x24});
        for (Device.Source s : d.sources) {
            switchable.add(s.handle);
        }
    }

    private static void put(Device d, int capability, int command, Frames.Payload value) {
        d.settings.put(Device.key(d.handleOf(capability), command), value.get());
    }

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        switch (command) {
            case 258: // GET_DEFAULT_NAME and
            case 543: { // GET_CUSTOMIZED_NAME of a source switched off (not in the source list)
                Device.Source s = switchedOff(handle);
                if (s == null) {
                    return false;
                }
                session.send(command, handle, new Frames.Payload().str(command == 258 ? s.defaultName : s.customName).get());
                return true;
            }
            case 1064: { // GET_SWITCHABLE_SOURCE_LIST
                Frames.Payload p = new Frames.Payload().u16(switchable.size());
                for (short source : switchable) {
                    p.u16(source);
                }
                session.send(1064, handle, p.get());
                return true;
            }
            case 1065: { // SWITCH_SOURCE [u8 enable][u16 source]: pending until 1066
                boolean enable = in.readUnsignedByte() != 0;
                pendingSwitches.put(in.readShort(), enable);
                session.send(1065, handle, new byte[0]);
                return true;
            }
            case 1066: // DO_PENDING_SOURCE_SWITCHES: the source list changes
                for (Map.Entry<Short, Boolean> e : pendingSwitches.entrySet()) {
                    Device.Source on = d.source(e.getKey()), off = switchedOff(e.getKey());
                    if (!e.getValue() && on != null) {
                        d.sources.remove(on);
                        switchedOff.add(on);
                    } else if (e.getValue() && off != null) {
                        switchedOff.remove(off);
                        d.sources.add(off);
                    }
                }
                pendingSwitches.clear();
                session.send(1066, handle, new byte[0]);
                DeviceSetupHandler.restart(d, 500); // a client reads the source list once a connection: it reconnects
                return true;
            case 1082: { // GET_PAIRED_BT_DEVICES
                Frames.Payload p = new Frames.Payload().u8(paired.size());
                for (Map.Entry<String, byte[]> e : paired.entrySet()) {
                    p.bytes(e.getValue()).str(e.getKey());
                }
                session.send(1082, handle, p.get());
                return true;
            }
            case 1083: { // REMOVE_PAIRED_BT_DEVICE [6 address]
                byte[] address = in.readNBytes(6);
                paired.values().removeIf(a -> Arrays.equals(a, address));
                session.send(1083, handle, new byte[0]);
                return true;
            }
            case 1084: // REMOVE_ALL_PAIRED_BT_DEVICES
                paired.clear();
                session.send(1084, handle, new byte[0]);
                return true;
            case 1085: // GET_SELECTABLE_USB_PORTS
                session.send(1085, handle, usbPorts());
                return true;
            case 1086: { // SELECT_USB_PORT [u8 port id]
                int port = in.readUnsignedByte();
                if (port >= USB_PORTS.length) {
                    session.sendError(1086, handle, 67, "invalid value");
                } else {
                    usbPort = port;
                    d.notifyAll(1085, handle, usbPorts());
                }
                return true;
            }
            case 1091: { // SET_LEVEL_ADJUSTMENT [i16 source][i8 adjustment]
                short source = in.readShort();
                byte adjustment = in.readByte();
                byte[] list = d.settings.get(Device.key(handle, 1089));
                for (int at = 2; at + 6 <= list.length; at += 6) {
                    if (((list[at] << 8) | (list[at + 1] & 0xFF)) == source) {
                        if (adjustment < list[at + 4] || adjustment > list[at + 5]) {
                            session.sendError(1091, handle, 67, "invalid value");
                            return true;
                        }
                        list[at + 3] = adjustment;
                        d.notifyAll(1090, handle, new Frames.Payload().u16(source).u8(adjustment).get());
                    }
                }
                return true;
            }
            case 1553: { // SET_ACTIVE_ALARM_SOURCE [i16 source][u16 suffix], one of the alarm sources
                byte[] source = in.readNBytes(4);
                byte[] sources = d.settings.get(Device.key(handle, 1551));
                for (int at = 2; at + 4 <= sources.length; at += 4) {
                    if (Arrays.equals(source, Arrays.copyOfRange(sources, at, at + 4))) {
                        d.settings.put(Device.key(handle, 1552), source);
                        d.notifyAll(1552, handle, source);
                        return true;
                    }
                }
                session.sendError(1553, handle, 76, "invalid alarm source handle");
                return true;
            }
            case 1556: // START_ALARM_TEST and
            case 1557: // STOP_ALARM_TEST: told to every client
                d.notifyAll(command, handle, new byte[0]);
                return true;
            case 1560: { // START_SHORT_TIME_ALARM_MINUTES [u16 minutes]
                int minutes = in.readUnsignedShort();
                if (minutes < 1 || minutes > SHORT_ALARM_MAX) {
                    session.sendError(1560, handle, 79, "invalid minutes");
                    return true;
                }
                session.send(1560, handle, new byte[0]);
                d.settings.put(Device.key(handle, 1568), new byte[] {1});
                d.notifyAll(1568, handle, new byte[] {1});
                return true;
            }
            case 1561: // GET_SLEEP_TIMER: running, remaining minutes
                session.send(1561, handle, sleepTimer());
                return true;
            case 1562: { // START_SLEEP_TIMER_MINUTES [u16 minutes], 0 stops it
                int minutes = in.readUnsignedShort();
                sleepTimerEnd = minutes == 0 ? 0 : System.currentTimeMillis() + minutes * 60000L;
                d.notifyAll(1561, handle, sleepTimer());
                return true;
            }
            default:
                return false;
        }
    }

    private byte[] usbPorts() {
        Frames.Payload p = new Frames.Payload().u8(USB_PORTS.length);
        for (int port = 0; port < USB_PORTS.length; port++) {
            p.u8(port).u8(port == usbPort ? 1 : 0).str(USB_PORTS[port]);
        }
        return p.get();
    }

    private byte[] sleepTimer() {
        long left = sleepTimerEnd - System.currentTimeMillis();
        return new Frames.Payload().u8(left > 0 ? 1 : 0).u16(left > 0 ? (int) ((left + 59999) / 60000) : 0).get();
    }

    private Device.Source switchedOff(short handle) {
        for (Device.Source s : switchedOff) {
            if (s.handle == handle) {
                return s;
            }
        }
        return null;
    }
}
