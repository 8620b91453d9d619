/*
 * Stand-in for the streamer: the master role among its clients — request, assign, request to
 * resign, grace period, resign. Another client than the app (e.g. the device's other remote) is
 * a holder without a session; it resigns as soon as it is asked.
 */
package com.dalnomex.standin.device;

import java.io.DataInputStream;
import java.io.IOException;

class MasterHandler implements Handler {

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        switch (command) {
            case 6: // REQUEST_MASTER
                request(d, session, in.readUnsignedShort(), session.clientIp);
                return true;
            case 9: // REQUEST_MASTER_GRACE_PERIOD
                session.send(9, handle, new byte[0]);
                return true;
            case 10: { // RESIGN_MASTER
                int id = in.readUnsignedShort();
                session.send(10, handle, new Frames.Payload().u16(id).bytes(session.clientIp).get());
                if (d.masterIp != null && d.master == session && d.masterId == id) {
                    resigned(d);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** A client asks for master; session is null for another client than the app. */
    void request(Device d, Session session, int id, byte[] ip) throws IOException {
        if (d.masterIp == null || d.master == null || (d.master == session)) {
            assign(d, session, id, ip); // free, held by the other client (it resigns), or asked again
        } else {
            d.waiting = session;
            d.waitingId = id;
            d.waitingIp = ip;
            d.master.send(8, (short) -1, new Frames.Payload().u16(d.masterId).bytes(d.masterIp).get());
        }
    }

    private void assign(Device d, Session session, int id, byte[] ip) throws IOException {
        d.master = session;
        d.masterId = id;
        d.masterIp = ip;
        d.notifyAll(7, (short) -1, new Frames.Payload().u16(id).bytes(ip).get());
    }

    private void resigned(Device d) throws IOException {
        d.master = null;
        d.masterIp = null;
        if (d.waitingIp != null) {
            byte[] ip = d.waitingIp;
            d.waitingIp = null;
            assign(d, d.waiting, d.waitingId, ip);
        }
    }

    void sessionClosed(Device d, Session session) {
        try {
            if (d.waiting == session) {
                d.waitingIp = null;
            }
            if (d.masterIp != null && d.master == session) {
                resigned(d);
            }
        } catch (IOException e) {
            // the next holder went away too
        }
    }
}
