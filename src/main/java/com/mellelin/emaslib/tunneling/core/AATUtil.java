/*
 * Reads and writes zero-terminated strings on byte streams and formats IP bytes as dotted decimal
 * text.
 */
package com.mellelin.emaslib.tunneling.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class AATUtil {

    public static void writeString(OutputStream outStream, String string) throws UnsupportedEncodingException, IOException {
        writeString(outStream, string, "UTF-8");
    }

    /**
     * A null string writes only the terminating zero.
     */
    public static void writeString(OutputStream outStream, String string, String encoding) throws UnsupportedEncodingException, IOException {
        if (string != null) {
            byte[] bytes = string.getBytes(encoding);
            outStream.write(bytes);
        }
        outStream.write(0);
    }

    public static void writeString(OutputStream outStream, String string, String encoding, int size) throws UnsupportedEncodingException, IOException {

        // Pads with zeros up to size, counted in encoded bytes. Example: "ab" with size 4 gives 'a',
        // 'b', 0, 0.
        if (string == null || string.getBytes(encoding).length < size) {
            int i = 0;

            if (string != null) {
                byte[] bytes = string.getBytes(encoding);
                outStream.write(bytes);
                i = bytes.length;
            }
            for (; i < size; i++) {
                outStream.write(0);
            }
        } else {
            // When the encoded string fills size or more, only size - 1 bytes are kept and a zero
            // ends the field, so for a size of at least 1 exactly size bytes are written either
            // way: "abcdef" with size 4 gives 'a', 'b', 'c', 0.
            byte[] bytes = string.getBytes(encoding);
            outStream.write(bytes, 0, size - 1);
            outStream.write(0);
        }
    }

    public static String readString(InputStream inStream) throws IOException {
        return readString(inStream, "UTF-8");
    }

    public static String readString(InputStream inStream, String encoding) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int b;
        // Bytes are collected up to the first zero, which is consumed but not included; if the
        // stream ends before a zero, null is returned and the bytes read are discarded.
        while ((b = inStream.read()) != -1) {
            if (b == 0) {
                return bos.toString(encoding);
            }
            bos.write(b);
        }
        return null;
    }

    public static String ipToString(byte[] ip) {
        String ipString = "";
        int i = 0;

        for (byte b : ip) {
            // Masking with 0xFF prints each byte unsigned, so -1 appears as 255; dots go only
            // between the first four values.
            ipString += (b & 0xFF);
            if (++i < 4) {
                ipString += ".";
            }
        }
        return ipString;
    }
}
