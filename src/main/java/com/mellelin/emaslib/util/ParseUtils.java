package com.mellelin.emaslib.util;

import com.mellelin.emaslib.middleware.AAMEnum;

import org.jupnp.support.model.TransportState;

/**
 * Static helpers that turn values from the device and from UPnP into what the app shows or keeps.
 */
public final class ParseUtils {

    private static final String UUID_PREFIX = "uuid:";

    private ParseUtils() {
    }

    /**
     * Returns the UUID in a browse path such as "/4/uuid:abc/-1", which gives "abc". Returns null
     * for a null path or one without "uuid:".
     */
    public static String getUUIDFromBrowsePath(String browsePath) {
        if (browsePath == null) {
            return null;
        }
        int start = browsePath.indexOf(UUID_PREFIX);
        if (start < 0) {
            return null;
        }
        start += UUID_PREFIX.length();
        int end = browsePath.indexOf('/', start);
        return (end < 0) ? browsePath.substring(start) : browsePath.substring(start, end);
    }

    /**
     * Maps a UPnP transport state to AAMEnum.PLAY_STATE_*. States without a match give
     * PLAY_STATE_UNKNOWN.
     */
    public static int translateUpnpPlayState(TransportState state) {
        switch (state) {
            case STOPPED:
                return AAMEnum.PLAY_STATE_STOP;
            case PLAYING:
                return AAMEnum.PLAY_STATE_PLAY;
            case PAUSED_PLAYBACK:
                return AAMEnum.PLAY_STATE_PAUSE;
            case TRANSITIONING:
                return AAMEnum.PLAY_STATE_TRANSITION;
            default:
                return AAMEnum.PLAY_STATE_UNKNOWN;
        }
    }

    /**
     * Formats a 6-byte BD address as upper-case hex pairs joined by colons, e.g.
     * "00:1A:7D:DA:71:13".
     */
    public static String formatBluetoothAddress(byte[] bdAddr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bdAddr.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", bdAddr[i] & 0xFF));
        }
        return sb.toString();
    }
}
