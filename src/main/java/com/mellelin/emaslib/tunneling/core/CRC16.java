package com.mellelin.emaslib.tunneling.core;

/**
 * CRC-16/CCITT-FALSE over a frame: polynomial 0x1021, initial value 0xFFFF, no input or output
 * reflection, no final XOR. The check value for the ASCII bytes "123456789" is 0x29B1. The host
 * must use the same variant, or every frame is rejected with a CRC error.
 */
public class CRC16 {

    private static final int POLYNOMIAL = 0x1021;
    private static final int INITIAL_VALUE = 0xFFFF;

    public static short calculate( byte[] data ) {
        return calculate( data, 0 );
    }

    /**
     * Covers data from offset to the end of the array.
     */
    public static short calculate( byte[] data, int offset ) {
        int crc = INITIAL_VALUE;
        for ( int i = offset; i < data.length; i++ ) {
            crc ^= ( data[i] & 0xFF ) << 8;
            for ( int bit = 0; bit < 8; bit++ ) {
                if ( ( crc & 0x8000 ) != 0 ) {
                    crc = ( crc << 1 ) ^ POLYNOMIAL;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return (short) crc;
    }
}
