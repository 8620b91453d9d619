/*
 * Stand-in for the streamer: one NetAPI client connection (TCP, port 15555). It reads commands
 * as the app's AANCommand writes them, answers as the app's AANStreamParser/AANPacketParser read
 * replies and events, and carries the tunnel (TunnelToHost / TunnelFromHost) with the packet and
 * frame layout of the app's AATTransport and AATCommand.
 */
package com.dalnomex.standin.device;

import com.mellelin.emaslib.tunneling.core.CRC16;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Session {
    private static final Pattern ROOT = Pattern.compile("<command\\s+id=\"(\\d+)\"\\s+name=\"(\\w+)\"");
    private static final Pattern SCALAR = Pattern.compile("<item name=\"([^\"]*)\" (?:string|int)=\"([^\"]*)\"");
    private static final Pattern BASE64 = Pattern.compile("<item name=\"([^\"]*)\"><base64>([^<]*)</base64>");

    final Device device;
    final Socket socket;
    /** The client's IPv4 address as the socket sees it: the IP the app puts in its tunnel packets. */
    final byte[] clientIp;
    private final OutputStream out;
    private int hostTid;
    /** Segments of the app's request being received: its transmission id and next sequence. */
    private ByteArrayOutputStream incoming;
    private int incomingTid = -1;
    private int incomingSeq;
    /** The NetAPI command being handled, as the app wrote it (for nested arguments). */
    String command;

    Session(Device device, Socket socket) throws IOException {
        this.device = device;
        this.socket = socket;
        this.clientIp = socket.getInetAddress().getAddress();
        this.out = socket.getOutputStream();
    }

    void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder command = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                command.append(line).append('\n');
                String text = command.toString().trim();
                if (text.endsWith("</command>") || (text.startsWith("<command") && text.endsWith("/>"))) {
                    command.setLength(0);
                    if (!handle(text)) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // the app closed the socket
        } finally {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
        device.sessionClosed(this);
    }

    /** Returns false when the session ends (Disconnect). */
    private boolean handle(String text) throws IOException {
        command = text;
        Matcher root = ROOT.matcher(text);
        if (!root.find()) {
            return true;
        }
        String id = root.group(1);
        String name = root.group(2);
        Map<String, String> args = new LinkedHashMap<>();
        for (Matcher m = SCALAR.matcher(text); m.find();) {
            args.put(m.group(1), unescape(m.group(2)));
        }
        for (Matcher m = BASE64.matcher(text); m.find();) {
            args.put(m.group(1), m.group(2));
        }
        switch (name) {
            case "GetAPIVersion":
                reply(id, name, "<item name=\"version\" string=\"" + device.apiVersion + "\"/>"
                        + "<item name=\"req_version\" string=\"" + device.apiReqVersion + "\"/>");
                return true;
            case "RequestAPIVersion":
                if (device.apiVersion.equals(args.get("version"))) {
                    reply(id, name, null);
                } else {
                    error(id, name, 1, "version " + args.get("version") + " not supported");
                }
                return true;
            case "Ping":
                reply(id, name, "<item name=\"time\" string=\"" + System.currentTimeMillis() / 1000 + "\"/>");
                return true;
            case "Disconnect": // the app closes without waiting for a reply
                return false;
            case "TunnelToHost":
                reply(id, name, null);
                tunnelPacket(Base64.getDecoder().decode(args.get("data")));
                return true;
            default:
                for (Handler h : device.handlers) {
                    if (h.netapi(this, name, id, args)) {
                        return true;
                    }
                }
                System.err.println("stand-in " + device.name + ": NetAPI " + name + " not supported");
                error(id, name, 2, "not supported");
                return true;
        }
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    public synchronized void write(String packet) throws IOException {
        out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void reply(String id, String name, String items) throws IOException {
        write("<reply id=\"" + id + "\" name=\"" + name + "\">" + (items == null ? "" : "<map>" + items + "</map>")
                + "</reply>");
    }

    public void error(String id, String name, int code, String description) throws IOException {
        write("<error id=\"" + id + "\" name=\"" + name + "\" code=\"" + code + "\" description=\"" + description
                + "\"></error>");
    }

    public void event(String name, String items) throws IOException {
        write("<event name=\"" + name + "\"><map>" + items + "</map></event>");
    }

    private void tunnelFromHost(byte[] packet) throws IOException {
        event("TunnelFromHost", "<item name=\"data\"><base64>" + Base64.getEncoder().encodeToString(packet)
                + "</base64></item>");
    }

    /** One transport packet from the app: its ACK of our packet, or (part of) a request. */
    private void tunnelPacket(byte[] data) throws IOException {
        int command = data[0];
        byte[] ip = {data[1], data[2], data[3], data[4]};
        int tid = data[5] & 0xFF;
        int seq = ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
        if (command == 5 || command == 6) {
            if (command == 6) {
                System.err.println("stand-in " + device.name + ": app NACKed packet " + tid + "/" + seq
                        + " reason " + data[8]);
            }
            return;
        }
        byte nack = 0;
        byte[] frame = null;
        if (command == 1 || command == 4) {
            if (seq != 0) {
                nack = 3;
            } else {
                incoming = new ByteArrayOutputStream();
                incomingTid = tid;
                incomingSeq = 0;
            }
        } else if (command == 2 || command == 3) {
            if (incoming == null || tid != incomingTid) {
                nack = 2;
            } else if (seq != incomingSeq + 1) {
                nack = 3;
            } else {
                incomingSeq = seq;
            }
        } else {
            nack = 6;
        }
        if (nack == 0) {
            incoming.write(data, Frames.PACKET_HEADER, data.length - Frames.PACKET_HEADER);
            if (command == 3 || command == 4) {
                frame = incoming.toByteArray();
                incoming = null;
                nack = check(frame);
            }
        }
        tunnelFromHost(Frames.packet(nack == 0 ? 5 : 6, ip, tid, seq, nack == 0 ? new byte[0] : new byte[] {nack}));
        if (nack == 0 && frame != null) {
            dispatch(frame);
        }
    }

    /** NACK reason for a complete frame: 4 wrong length, 5 wrong CRC, 6 not a request; else 0. */
    static byte check(byte[] frame) {
        if (frame.length < Frames.HEADER || readInt(frame, 0) != frame.length) {
            return 4;
        }
        short crc = (short) (((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF));
        if (crc != CRC16.calculate(frame, 6)) {
            return 5;
        }
        return (frame[6] & 0xC0) == 0 ? 0 : (byte) 6;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private void dispatch(byte[] frame) throws IOException {
        int command = ((frame[6] & 0x3F) << 8) | (frame[7] & 0xFF);
        short handle = (short) (((frame[8] & 0xFF) << 8) | (frame[9] & 0xFF));
        synchronized (device) {
            for (Handler h : device.handlers) {
                DataInputStream payload = new DataInputStream(
                        new ByteArrayInputStream(frame, Frames.HEADER, frame.length - Frames.HEADER));
                if (h.tunnel(this, command, handle, payload)) {
                    return;
                }
            }
        }
        System.err.println("stand-in " + device.name + ": tunnel command " + command + " (handle " + handle
                + ") not supported");
    }

    /** Sends a reply or notification frame (0x8000 | command) as one or more host packets. */
    public void send(int command, short handle, byte[] payload) throws IOException {
        sendFrame(Frames.frame(0x8000 | command, handle, payload));
    }

    /** Sends an error frame (0xC000 | command): i16 code and a description. */
    public void sendError(int command, short handle, int code, String description) throws IOException {
        sendFrame(Frames.frame(0xC000 | command, handle, new Frames.Payload().u16(code).str(description).get()));
    }

    private synchronized void sendFrame(byte[] frame) throws IOException {
        int tid = hostTid++ & 0xFF;
        int count = (frame.length + Frames.MAX_PAYLOAD - 1) / Frames.MAX_PAYLOAD;
        for (int seq = 0; seq < count; seq++) {
            int from = seq * Frames.MAX_PAYLOAD;
            byte[] part = java.util.Arrays.copyOfRange(frame, from, Math.min(frame.length, from + Frames.MAX_PAYLOAD));
            int command = count == 1 ? 4 : seq == 0 ? 1 : seq == count - 1 ? 3 : 2;
            tunnelFromHost(Frames.packet(command, device.ip, tid, seq, part));
        }
    }
}
