/*
 * Stand-in for the streamer: the generic part of its settings protocol. Each setting of the host
 * description keeps its values in Device.settings as the payload of its GET reply (keyed by the
 * setting handle, the GET command and, for GETs with a u8 parameter, that parameter). A GET is
 * answered from there; a SET stores what the app sent into that value and pushes the new value
 * to every client, as the app reads a changed value only from a pushed GET reply. Settings with
 * their own rules are Handlers placed before this one in Device.handlers.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

class SettingsCoreHandler implements Handler {
    /** SET whose payload is the whole new value of a GET. */
    static final Map<Integer, Integer> REPLACES = Map.ofEntries(
            Map.entry(1028, 1027), Map.entry(1030, 1029), Map.entry(1032, 1031), Map.entry(1034, 1033),
            Map.entry(1038, 1037), Map.entry(1040, 1039), Map.entry(1049, 1048),
            Map.entry(1059, 1058), Map.entry(1061, 1060), Map.entry(1063, 1062), Map.entry(1068, 1067),
            Map.entry(1070, 1069), Map.entry(1074, 1073), Map.entry(1076, 1075), Map.entry(1079, 1078),
            Map.entry(1081, 1080), Map.entry(1088, 1087), Map.entry(1093, 1092), Map.entry(1097, 1096),
            Map.entry(1099, 1098), Map.entry(1101, 1100), Map.entry(1103, 1102), Map.entry(1542, 1541), Map.entry(1548, 1547), Map.entry(1550, 1549), Map.entry(1559, 1558),
            Map.entry(1570, 1569));
    /** SET whose payload replaces the leading bytes of a GET value (the value before its min and max). */
    static final Map<Integer, Integer> LEADS = Map.of(1051, 1050, 1072, 1071, 1095, 1094, 1555, 1554);
    /** SET [u8 p][...] whose payload replaces the leading bytes of the GET value kept for parameter p. */
    static final Map<Integer, Integer> LEADS_FOR_PARAMETER = Map.of(1054, 1053, 1057, 1055);

    static boolean isSetting(int command) {
        return (command >= 0x401 && command <= 0x450) || (command >= 0x601 && command <= 0x621);
    }

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        if (!isSetting(command)) {
            return false;
        }
        Device d = session.device;
        byte[] sent = in.readAllBytes();
        Integer get = REPLACES.get(command);
        if (get != null) {
            d.settings.put(Device.key(handle, get), sent);
            d.notifyAll(get, handle, sent);
            return true;
        }
        get = LEADS.get(command);
        String key = get == null ? null : Device.key(handle, get);
        if (get == null && (get = LEADS_FOR_PARAMETER.get(command)) != null) {
            key = Device.key(handle, get, sent[0] & 0xFF);
        }
        if (key != null) {
            byte[] value = d.settings.get(key);
            if (value == null) {
                return false;
            }
            value = Arrays.copyOf(value, value.length);
            System.arraycopy(sent, 0, value, 0, Math.min(sent.length, value.length));
            d.settings.put(key, value);
            d.notifyAll(get, handle, value);
            return true;
        }
        byte[] value = d.settings.get(sent.length > 0 ? Device.key(handle, command, sent[0] & 0xFF)
                : Device.key(handle, command));
        if (value != null) {
            session.send(command, handle, value);
        } else if (sent.length > 0) {
            session.sendError(command, handle, -5, "no such parameter"); // NTERR_WRONG_PARAMETERS
        } else {
            return false;
        }
        return true;
    }
}
