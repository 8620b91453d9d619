/*
 * Models one transport packet, the unit the tunnel sends in each direction, and converts it to and
 * from its wire form. A packet is either built by the full constructor, which checks the IP length
 * and payload size, or created empty and then filled by parse. generate, ack and nack refuse an
 * empty packet. ack and nack derive the reply to a received packet, copying its IP, transmission
 * id and sequence so the sender can match it.
 */
package com.mellelin.emaslib.tunneling.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * AAT Transport Packet format
 *
 * CMD_ID       (1 byte)  syntax uchar_t, value 1: First packet in sequence
 *                                        value 2: Middle packet in sequence
 *                                        value 3: Last packet in sequence
 *                                        value 4: Single packet in sequence
 *                                        value 5: Packet received correctly (ACK)
 *                                        value 6: Packet rejected (NACK) + 1 byte error code
 * IP           (4 byte)
 * TRANS_ID     (1 byte)
 * SEQ          (2 byte)
 * PAYLOAD (max 248 Byte)
 ******************************************************************************************/
public class AATTransportPacket {

    /**
     * HEADER_SIZE plus MAX_PAYLOAD_SIZE: 8 + 248 = 256.
     */
    public static final int MAX_SIZE = 256;
    public static final int MAX_PAYLOAD_SIZE = 248;
    public static final int HEADER_SIZE = 8;
    public static final int IP_SIZE = 4;

    //CMD
    public static final byte CMD_UNDEFINED          = 0x00;
    public static final byte CMD_FIRST              = 0x01;
    public static final byte CMD_MIDDLE             = 0x02;
    public static final byte CMD_LAST               = 0x03;
    public static final byte CMD_SINGLE             = 0x04;
    public static final byte CMD_ACK                = 0x05;
    public static final byte CMD_NACK               = 0x06;

    enum State {
        EMPTY, FILLED
    }
    /**
     * EMPTY until the full constructor or parse has run; guards generate, ack and nack.
     */
    State mState = State.EMPTY;

    byte mCommandId;
    byte[] mIp;
    byte mTransmissionId;
    short mSequence;
    byte[] mPayload;

    public AATTransportPacket() {}

    public AATTransportPacket(byte commandId, byte[] ip, byte transactionId, short seq, byte[] payload) {

        mCommandId = commandId;
        if ( ip == null || ip.length != IP_SIZE)
            throw new IllegalArgumentException("Illegal IP");
        mIp = ip;
        mTransmissionId = transactionId;
        mSequence = seq;
        // A null payload is allowed and produces a header-only packet, as ACKs use.
        if ( payload == null || payload.length <= MAX_PAYLOAD_SIZE )
            mPayload = payload;
        else
            throw new IllegalArgumentException("Illegal payload size");
        mState = State.FILLED;
    }

    public byte[] generate() throws IOException {
        if ( mState == State.EMPTY )
            throw new IllegalStateException("Packet is empty");

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(MAX_SIZE);
        DataOutputStream dataOutputStream = new DataOutputStream((byteArrayOutputStream));

        // The header is 1 command byte, 4 IP bytes, 1 transmission id byte, then the sequence as 2
        // big-endian bytes. The payload goes straight to the byte stream, which keeps the order
        // because DataOutputStream adds no buffering.
        dataOutputStream.write(mCommandId);
        dataOutputStream.write(mIp);
        dataOutputStream.write(mTransmissionId);
        dataOutputStream.writeShort(mSequence);
        if ( mPayload != null ) {
            byteArrayOutputStream.write(mPayload);
        }
        return  byteArrayOutputStream.toByteArray();
    }

    public void parse(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        // Input shorter than the 8-byte header ends in an EOFException, an IOException, from
        // readUnsignedByte or readShort.
        mCommandId = (byte)dataInputStream.readUnsignedByte();
        mIp = new byte[IP_SIZE];
        dataInputStream.read(mIp);
        mTransmissionId = (byte)dataInputStream.readUnsignedByte();
        mSequence = dataInputStream.readShort();

        // For a ByteArrayInputStream, available is the exact count of remaining bytes, so
        // everything after the header is the payload; more than 248 bytes is rejected, and zero
        // bytes leaves the payload unset.
        int availableBytes = dataInputStream.available();
        if ( availableBytes > MAX_PAYLOAD_SIZE ) {
            throw new IOException("Illegal payload size");
        }
        if ( availableBytes > 0 ) {
            mPayload = new byte[availableBytes];
            dataInputStream.read(mPayload);
        }
        mState = State.FILLED;
    }

    public AATTransportPacket ack() {
        if ( mState == State.EMPTY )
            throw new IllegalStateException("Packet is empty");

        return new AATTransportPacket(CMD_ACK, getIp(), getTransmissionId(), getSequence(), null);
    }

    public AATTransportPacket nack(byte reason) {
        if ( mState == State.EMPTY )
            throw new IllegalStateException("Packet is empty");

        byte[] payload = { reason };
        return new AATTransportPacket(CMD_NACK, getIp(), getTransmissionId(), getSequence(), payload);
    }

    public byte getCommandId() {
        return mCommandId;
    }

    public byte[] getIp() {
        return mIp;
    }

    public byte getTransmissionId() {
        return mTransmissionId;
    }

    public short getSequence() {
        return mSequence;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at transmission id and sequence, so an ACK or NACK equals the data
        // packet it answers regardless of command id, IP or payload.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AATTransportPacket that = (AATTransportPacket) o;

        //Compare transmissionId and sequence
        return !(mTransmissionId != that.mTransmissionId || mSequence != that.mSequence);
    }
}
