/*
 * Stand-in for the streamer: its settings, each under the setting handle of its host
 * description. For now the device name (capability 517) and volume control (769), which the app
 * reads when it becomes master of a powered-on device.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class SettingsHandler implements Handler {

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        switch (command) {
            case 1035: // GET_DEVICE_NAME
                session.send(1035, handle, new Frames.Payload().str(d.deviceName).get());
                return true;
            case 1036: { // SET_DEVICE_NAME
                String name = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\0", "");
                if (name.getBytes(StandardCharsets.UTF_8).length > 32) {
                    session.sendError(1036, handle, 41, "name too long");
                    return true;
                }
                d.deviceName = name;
                d.notifyAll(1035, handle, new Frames.Payload().str(d.deviceName).get());
                return true;
            }
            case 1537: // GET_VOLUME
                session.send(1537, handle, volume(d));
                return true;
            case 1538: // SET_VOLUME
                d.volume = Math.max(d.volumeMin, Math.min(d.volumeMax, in.readUnsignedShort()));
                d.notifyAll(1537, handle, volume(d));
                return true;
            case 1539: // GET_MUTE
                session.send(1539, handle, new Frames.Payload().u8(d.mute ? 1 : 0).get());
                return true;
            case 1540: // SET_MUTE
                d.mute = in.readUnsignedByte() != 0;
                d.notifyAll(1539, handle, new Frames.Payload().u8(d.mute ? 1 : 0).get());
                return true;
            default:
                return false;
        }
    }

    private static byte[] volume(Device d) {
        return new Frames.Payload().u16(d.volume).u16(d.volumeMin).u16(d.volumeMax).get();
    }
}
