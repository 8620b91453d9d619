/*
 * Splits an outgoing request into numbered transport packets and hands them out one at a time,
 * remembering which one was handed out last. prepare resets state, generates the command bytes and
 * builds the packet list; nextPacket then walks the list, and isExpectedPacket checks an incoming
 * reply against the packet most recently returned. The transmission id advances after every
 * prepare and is kept across reset.
 */
package com.mellelin.emaslib.tunneling.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AATPacketSplit {
    List<AATTransportPacket> mPacketList = new ArrayList<>();
    byte mTransmissionId;
    byte[] mOwnIp;
    int mCurrentPacket;
    AATCommandRequest mRequest;

    public void setOwnIp(byte[] ip) {
        mOwnIp = ip;
    }

    public void prepare(AATCommandRequest request) throws IOException {

        reset();
        mRequest = request;
        splitCommand();
    }

    public AATTransportPacket nextPacket() {
        AATTransportPacket packet = null;

        if ( mCurrentPacket < mPacketList.size() ) {
            packet = mPacketList.get(mCurrentPacket);
            mCurrentPacket++;
        }
        return packet;
    }

    public boolean isExpectedPacket(AATTransportPacket packet) {
        boolean expectedPacket = false;
        // mCurrentPacket already points past the packet just handed out, so the one awaiting a
        // reply is at index mCurrentPacket - 1; before any nextPacket call this is -1 and nothing
        // matches.
        int currentPacketIndex = mCurrentPacket - 1;

        // A match needs the reply's IP to equal our own, plus the transmission id and sequence
        // that equals compares.
        if ( Arrays.equals(packet.getIp(), mOwnIp)  ) {
            if ((currentPacketIndex >= 0) && (currentPacketIndex < mPacketList.size()) ) {
                expectedPacket = mPacketList.get(currentPacketIndex).equals(packet);
            }
        }
        return expectedPacket;
    }

    public AATCommandRequest getRequest() {
        return mRequest;
    }

    public void reset() {
        mCurrentPacket = 0;
        mRequest = null;
        mPacketList.clear();
    }

    private void splitCommand() throws IOException {
        byte[] commandData = AATCommand.generate(mRequest);

        if (commandData.length > AATTransportPacket.MAX_PAYLOAD_SIZE) {
            prepareMultiPacket(commandData);
        } else {
            prepareSinglePacket(commandData);
        }
        // Byte arithmetic wraps, so after 127 the next id is -128.
        mTransmissionId++;
    }

    private void prepareMultiPacket(byte[] commandData) {

        int totalCommandSize = commandData.length;
        // Example: 600 bytes gives ceil(600 / 248) = 3 packets of 248, 248 and 104 bytes, marked
        // FIRST, MIDDLE, LAST with sequences 0, 1, 2; since this path needs more than 248 bytes
        // there are always at least two packets, so FIRST and LAST never coincide.
        double totalPackets = Math.ceil((double)totalCommandSize / AATTransportPacket.MAX_PAYLOAD_SIZE);
        AATTransportPacket packet;

        for( short i = 0; i < totalPackets; i++ ) {
            int payloadOffset = i * AATTransportPacket.MAX_PAYLOAD_SIZE;
            int payloadSize = Math.min(commandData.length - payloadOffset, AATTransportPacket.MAX_PAYLOAD_SIZE);
            byte[] payload = new byte[payloadSize];

            System.arraycopy(commandData, payloadOffset, payload, 0, payloadSize);

            byte commandId = AATTransportPacket.CMD_MIDDLE;

            if(i == 0) {
                commandId = AATTransportPacket.CMD_FIRST;
            } else if ( i == (totalPackets - 1) ) {
                commandId = AATTransportPacket.CMD_LAST;
            }
            packet = new AATTransportPacket(commandId, mOwnIp, mTransmissionId, i, payload);
            mPacketList.add(packet);
        }
    }

    private void prepareSinglePacket(byte[] commandData) {
        AATTransportPacket packet;

        packet = new AATTransportPacket(AATTransportPacket.CMD_SINGLE, mOwnIp, mTransmissionId, (short)0, commandData);
        mPacketList.add(packet);
    }
}
