package com.mellelin.emaslib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Forwards to android.util.Log and keeps the most recent lines in memory, so that exportLogs can
 * write them to a file. LOG_ENABLED shows the export entry in the about screen.
 */
public final class Log {

    public static final boolean LOG_ENABLED = true;

    /**
     * Older lines are dropped once this many are kept.
     */
    private static final int MAX_LINES = 1000;

    private static final ArrayDeque<String> sLines = new ArrayDeque<String>(MAX_LINES);

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        keep("E", tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        keep("I", tag, msg);
    }

    /**
     * Writes the kept lines to emas-log-[appVersion].txt in the temporary directory, which on
     * Android is the app's cache directory. An existing file of that name is replaced.
     */
    public static void exportLogs(String appVersion) {
        File file = new File(System.getProperty("java.io.tmpdir"), "emas-log-" + appVersion + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write("App version " + appVersion + "\n");
            synchronized (sLines) {
                for (String line : sLines) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
            android.util.Log.i("Log", "Logs exported to " + file.getAbsolutePath());
        } catch (IOException e) {
            android.util.Log.e("Log", "exportLogs failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void keep(String level, String tag, String msg) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + level + "/" + tag + ": " + msg;
        synchronized (sLines) {
            if (sLines.size() >= MAX_LINES) {
                sLines.removeFirst();
            }
            sLines.addLast(line);
        }
    }
}
