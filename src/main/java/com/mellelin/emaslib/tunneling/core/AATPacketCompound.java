/*
 * Reassembles incoming transport packets into one command and turns the outcome into an ACK/NACK
 * code for the caller to answer with. handlePacket dispatches on the command id. A first packet
 * opens a list in mCommandMap keyed by transmission id, and middle packets append in sequence
 * order. A last packet appends, removes the list, joins the payloads and parses them, while a
 * single packet's payload is parsed directly. A successful parse leaves the command in mReply
 * until the next handlePacket call. Codes: 0 accepted, 2 no open transmission, 3 sequence out of
 * order, 4 illegal length, 5 bad CRC, 6 any other failure.
 */
package com.mellelin.emaslib.tunneling.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AATPacketCompound {
    /**
     * Partial commands awaiting their last packet, one list per transmission id; a list stays here
     * after a NACK until a new first packet with the same id replaces it.
     */
    Map<Byte, List<AATTransportPacket>> mCommandMap = new HashMap<>();
    byte[] mIp;
    AATCommandReply mReply;

    public void setIpFilter(byte[] ip) {
        mIp = ip;
    }

    public byte handlePacket(AATTransportPacket packet) {
        // Cleared first so that getReply returns non-null only when this very packet completed a
        // command.
        mReply = null;
        byte ackNack;

        //TODO: IP filter

        switch (packet.getCommandId()) {
            case AATTransportPacket.CMD_FIRST:
                ackNack = handleFirstPacket(packet);
                break;
            case AATTransportPacket.CMD_MIDDLE:
                ackNack = handleMiddlePacket(packet);
                break;
            case AATTransportPacket.CMD_LAST:
                ackNack = handleLastPacket(packet);
                break;
            case AATTransportPacket.CMD_SINGLE:
                ackNack = handleSinglePacket(packet);
                break;
            default:
                ackNack = 6;
                break;
        }
        return ackNack;
    }

    public AATCommandReply getReply() {
        return mReply;
    }

    private byte handleFirstPacket(AATTransportPacket packet) {
        byte ackNack = 0;

        // A first packet must carry sequence 0; otherwise code 3 is returned and nothing is
        // stored.
        if ( packet.getSequence() == 0 ) {
            List<AATTransportPacket> list = new ArrayList<>();
            list.add(packet);
            mCommandMap.put(packet.getTransmissionId(), list);
        } else {
            ackNack = 3;
        }
        return ackNack;
    }

    private byte handleMiddlePacket(AATTransportPacket packet) {
        byte ackNack = 0;
        List<AATTransportPacket> list;

        list = mCommandMap.get(packet.getTransmissionId());
        // The sequence must be exactly one past the last stored packet: after sequences 0 and 1,
        // only 2 is appended, while 1 again or 3 gives code 3.
        if ( list == null ) {
            ackNack = 2;
        } else if ( list.get(list.size()-1).getSequence()+1 != packet.getSequence() ) {
            ackNack = 3;
        } else {
            list.add(packet);
        }
        return ackNack;
    }

    private byte handleLastPacket(AATTransportPacket packet) {
        byte ackNack;
        List<AATTransportPacket> list;

        // The same presence and order checks as a middle packet apply; only on success is the list
        // removed and assembled.
        ackNack = handleMiddlePacket(packet);

        if ( ackNack == 0 ) {
            list = mCommandMap.remove(packet.getTransmissionId());
            try {
                byte[] commandData = compaundCommand(list);
                ackNack = parseReply(commandData);
            } catch (IOException e) {
                ackNack = 6;
            }
        }
        return ackNack;
    }

    private byte handleSinglePacket(AATTransportPacket packet) {
        return parseReply(packet.getPayload());
    }

    private byte[] compaundCommand(List<AATTransportPacket> list) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(248);

        for(AATTransportPacket packet : list) {
            bos.write(packet.getPayload());
        }
        return bos.toByteArray();
    }

    private byte parseReply(byte[] commandData) {
        byte ackNack = 6;

        try {
            mReply = AATCommand.parse(commandData);
            ackNack = 0;
        } catch (AATCommandParseException e) {
            switch (e.getReason()) {
                case ILLEGAL_LENGTH:
                    ackNack = 4;
                    break;
                case ILLEGAL_CRC:
                    ackNack = 5;
                    break;
                default:
                    break;
            }
        } catch (IOException e1) {
            ackNack = 6;
        }
        return ackNack;
    }
}
