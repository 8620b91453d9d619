package com.mellelin.emaslib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Named bitmap cache on disk, in a folder of that name under the context's cache directory.
 * Instances with the same name share the files. An entry is keyed by its URL together with the
 * additional identifier, so equal URLs from different servers do not collide.
 */
public class ImageCache {

    /**
     * One lock for all instances, since instances with the same name share one folder.
     */
    private static final Object sLock = new Object();

    private final File mDir;
    private volatile String mAdditionalIdentifier;

    public ImageCache(Context ctx, String cacheName) {
        mDir = new File(ctx.getCacheDir(), cacheName);
    }

    public void setAdditionalIdentifier(String id) {
        mAdditionalIdentifier = id;
    }

    public String getAdditionalIdentifier() {
        return mAdditionalIdentifier;
    }

    /**
     * Returns null when nothing is cached for the URL.
     */
    public Bitmap find(String url) {
        File file = fileFor(url);
        synchronized (sLock) {
            if (!file.exists()) {
                return null;
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }

    /**
     * A null bitmap is not stored. Failures are only logged.
     */
    public void add(String url, Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        File file = fileFor(url);
        synchronized (sLock) {
            mDir.mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("ImageCache", "add failed: " + e.getMessage());
                file.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Deletes every file cached under this name.
     */
    public void clear() {
        synchronized (sLock) {
            File[] files = mDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private File fileFor(String url) {
        String key = mAdditionalIdentifier + "|" + url;
        return new File(mDir, md5Hex(key));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always available.
            throw new IllegalStateException(e);
        }
    }
}
