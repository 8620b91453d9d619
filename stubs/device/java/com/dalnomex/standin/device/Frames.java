/*
 * Stand-in for the streamer: the tunnel's frame and packet layout as the app's AATCommand and
 * AATTransportPacket write and read it (size, CRC16 of the app, command word, handle, payload).
 */
package com.dalnomex.standin.device;

import com.mellelin.emaslib.tunneling.core.CRC16;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Builds payloads and frames; the stand-in sends replies (0x8000|id) and errors (0xC000|id). */
public final class Frames {
    public static final int HEADER = 10;
    public static final int PACKET_HEADER = 8;
    public static final int MAX_PAYLOAD = 248;

    private Frames() {
    }

    public static byte[] frame(int word, short handle, byte[] payload) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        try {
            out.writeShort(word);
            out.writeShort(handle);
            out.write(payload);
            byte[] covered = body.toByteArray();
            body.reset();
            out.writeInt(HEADER + payload.length);
            out.writeShort(CRC16.calculate(covered));
            out.write(covered);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    /** A transport packet: command (1..6), IP, transmission id, sequence, payload. */
    public static byte[] packet(int command, byte[] ip, int tid, int seq, byte[] payload) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(command);
        bytes.write(ip, 0, 4);
        bytes.write(tid);
        bytes.write(seq >> 8);
        bytes.write(seq);
        bytes.write(payload, 0, payload.length);
        return bytes.toByteArray();
    }

    /** Payload writer: u8, u16, u32 big-endian and zero-terminated UTF-8 strings. */
    public static final class Payload {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        public Payload u8(int v) {
            bytes.write(v);
            return this;
        }

        public Payload u16(int v) {
            bytes.write(v >> 8);
            bytes.write(v);
            return this;
        }

        public Payload u32(long v) {
            try {
                out.writeInt((int) v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Payload bytes(byte[] b) {
            bytes.write(b, 0, b.length);
            return this;
        }

        public Payload str(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            bytes.write(b, 0, b.length);
            bytes.write(0);
            return this;
        }

        public byte[] get() {
            return bytes.toByteArray();
        }
    }
}
