/*
 * Stand-in for the streamer (the device the app remote-controls): one area of its behaviour.
 * Each area (core, master, settings; later browse, play, messages, party...) is a Handler
 * registered in Device.HANDLERS.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

/** Answers what the app sends; returns false for what the area does not know. */
public interface Handler {

    /** A tunnel request frame: command id, header handle, payload after the 10-byte header. */
    default boolean tunnel(Session session, int command, short handle, DataInputStream payload) throws IOException {
        return false;
    }

    /** A NetAPI command other than the session's own (handshake, Ping, Disconnect, TunnelToHost). */
    default boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        return false;
    }

    /** Puts the area's initial state into a new device (e.g. its values in Device.settings). */
    default void init(Device device) {
    }
}
