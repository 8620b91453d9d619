/*
 * Holds a play queue's item count, 16-byte content hash and name, and converts it to and from
 * bytes. The stream constructor reads an unsigned 16-bit count, the hash and a string, and
 * toByteArray writes them back in that order. Locally built queues hash their items' concatenated
 * stream URLs with MD5.
 */
package com.mellelin.emaslib.tunneling;

import com.mellelin.emaslib.netapi.AANAddFavItemInfo;
import com.mellelin.emaslib.tunneling.core.AATUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Represents playqueue information.
 */
public class AATInfoPlayqueue {
    /**
     * Equals the MD5 digest length; every read, write and comparison uses this many bytes.
     */
    private static final int HASH_LENGTH = 0x10;
    /**
     * Serves as the starting capacity for the URL StringBuilder, 7500 chars; longer content still
     * fits because the builder grows.
     */
    private static final int MAX_CONTENT_LENGTH = 250 * 30;
    private static final int MAX_ITEMS_COUNT = MAX_CONTENT_LENGTH / 30;
    private static final int MAX_ITEM_LENGTH = 30;
    private int mItemsCount;
    private byte[] mContentHash;
    private String mName;

    public AATInfoPlayqueue(int itemsCount, String name, byte[] hash) {
        mItemsCount = itemsCount;
        mName = name;
        mContentHash = hash;
    }

    public AATInfoPlayqueue(DataInputStream stream) throws IOException {
        mItemsCount = stream.readUnsignedShort();
        mContentHash = new byte[HASH_LENGTH];
        stream.readFully(mContentHash, 0, HASH_LENGTH);
        mName = AATUtil.readString(stream);
    }

    /**
     * URLs are joined in list order without separators, so reordering items changes the hash; an
     * empty list yields the zero-filled hash.
     */
    public AATInfoPlayqueue(String name, List<AANAddFavItemInfo> items) {
        mName = name;
        mItemsCount = items.size();
        StringBuilder sb = new StringBuilder(MAX_CONTENT_LENGTH);

        for (AANAddFavItemInfo info : items) {
            sb.append(info.getStreamURL());
        }

        mContentHash = calculateHash(sb.toString());
    }

    public AATInfoPlayqueue(String name) {
        mItemsCount = 0;
        mName = name;
        mContentHash = calculateHash("");
    }

    public void setName(String name) {
        mName = name;
    }

    private byte[] calculateHash(String content) {
        // Null or empty content, or a missing MD5 provider, falls through to a zero-filled array;
        // getBytes encodes with the platform default charset.
        if (content != null && content.length() != 0) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                return md5.digest(content.getBytes());
            } catch (NoSuchAlgorithmException e) {
            }
            // We should never fail to create MD5 algorithm.
        }

        byte[] hash = new byte[HASH_LENGTH];
        Arrays.fill(hash, (byte) 0x00);
        return hash;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    public String getName() {
        return mName;
    }

    public byte[] getContentHash() {
        return mContentHash;
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(0x100);
        DataOutputStream dos = new DataOutputStream(os);

        // writeShort keeps the low 16 bits, so a count of 70000 is sent as 4464.
        dos.writeShort(mItemsCount);
        dos.write(mContentHash, 0, HASH_LENGTH);
        AATUtil.writeString(dos, mName);

        return os.toByteArray();
    }

    /**
     * Checks only the first HASH_LENGTH bytes, so both arrays must be at least that long.
     */
    static public boolean equalHashes(byte[] hash1, byte[] hash2) {
        for (int i = 0; i < HASH_LENGTH; ++i) {
            if (hash1[i] != hash2[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "AATInfoPlayqueue[itemsCount=" + mItemsCount + ",hash=\"" + bytesToHex(mContentHash) + "\",name=\""+ mName +"\"]";
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking stops sign extension: byte 0xF0 is -16 but becomes 240, which prints as F0.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
