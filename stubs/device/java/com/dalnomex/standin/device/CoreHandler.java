/*
 * Stand-in for the streamer: the core of its tunnel protocol — versions, host description and
 * its indicator, source list and supported extensions, current state and power (standby/on), and the
 * shadow state: the state under its own settings menu (state 11).
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;

class CoreHandler implements Handler {

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        switch (command) {
            case 1: // GET_TUNNEL_AND_DESCRIPTION_VERSION
                session.send(1, handle, new Frames.Payload().u8(d.tunnelMajor).u8(d.tunnelMinor).u8(d.descriptorFormat).get());
                return true;
            case 2: { // GET_HOST_DESCRIPTION
                Frames.Payload p = new Frames.Payload().u16(d.descriptors.length);
                for (int[] descriptor : d.descriptors) {
                    p.u16(descriptor[0]).u16(descriptor[1]);
                }
                session.send(2, handle, p.get());
                return true;
            }
            case 3: // GET_HOST_DESCRIPTION_INDICATOR
                session.send(3, handle, new Frames.Payload().str(d.mac).u16(d.descriptorId).get());
                return true;
            case 4: // GET_CURRENT_STATE
                session.send(4, handle, new Frames.Payload().u8(d.state).get());
                return true;
            case 5: // GET_SHADOW_STATE
                session.send(5, handle, new Frames.Payload().u8(d.shadowState).get());
                return true;
            case 11: { // SET_POWER_STATE: 1 on, 2 off
                int power = in.readUnsignedByte();
                if (power == 2 && d.state != 1) {
                    d.setState(1);
                } else if (power == 1 && d.state == 1) {
                    d.setState(2);
                }
                return true;
            }
            case 12: { // REQUEST_NEW_STATE
                int wanted = in.readUnsignedByte();
                if (d.state != 1 && wanted == 2) {
                    d.setState(2);
                } else if (d.state != 1 && wanted == 3 && d.playSource != -1) { // the play view of the play source
                    d.setState(BrowseHandler.streaming(d.source(d.playSource)) ? 6 : 3);
                } else {
                    session.sendError(12, handle, 4, "state switch not supported");
                }
                return true;
            }
            case 20: { // GET_SOURCE_LIST
                Frames.Payload p = new Frames.Payload().u16(d.playSource).u16(d.browseSource).u16(d.resumeSource)
                        .u16(d.sources.size());
                for (Device.Source s : d.sources) {
                    p.u16(s.capability).u16(s.handle).str(s.defaultName).str(s.customName);
                }
                session.send(20, handle, p.get());
                return true;
            }
            case 21: // USER_ACTIVITY: no reply
                return true;
            case 259: { // GET_SUPPORTED_EXTENSIONS
                Device.Source s = d.source(handle);
                if (s == null) {
                    session.sendError(259, handle, -5, "no such source");
                    return true;
                }
                Frames.Payload p = new Frames.Payload().u16(s.extensions.length);
                for (int e : s.extensions) {
                    p.u16(e);
                }
                session.send(259, handle, p.get());
                return true;
            }
            default:
                return false;
        }
    }
}
