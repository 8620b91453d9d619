/*
 * Runs a NanoHTTPD server inside an Android started service. onCreate builds the server on PORT
 * with the working directory as its home; each start intent then supplies the allowed client IP
 * bytes and an optional notification, and the service hands the server the file paths of every
 * track in MediaStore. onDestroy stops the server. If construction throws, the server stays null
 * and start commands only return the restart flag.
 */
package com.mellelin.emaslib.mediaserver;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mellelin.emaslib.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class HttpServer extends Service
{
    public static final String KEY_ALLOW_IP = "allow_ip";
    public static final String KEY_NOTIFICATION = "notification";

    /**
     * Read only in onCreate, so changing it affects servers created later, not one already
     * running.
     */
    public static int PORT = 15556;

    private static final int NOTIFICATION_ID = 101;

    NanoHTTPD mHttpServer;

    @Override
    public void onCreate() {
        Log.d("HttpServer", "onCreate");
        File home = new File(".").getAbsoluteFile();
        try {
            mHttpServer = new NanoHTTPD(PORT, home);
        } catch (IOException e) {
            mHttpServer = null;
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((mHttpServer != null) && (intent != null))
        {
            // set byte array of allow ips
            byte[] allowIpArray = intent.getByteArrayExtra(KEY_ALLOW_IP);
            mHttpServer.setAccessAllowIp(allowIpArray);

            // set list of accessible track files
            ArrayList<String> filePathList = LocalStore.getAllTracksData(this);
            if (filePathList != null)
            {
                mHttpServer.setAccessAllowedFileList(new HashSet<String>(filePathList));
            }

            // set notification (required to be a foreground service)
            Notification notification = intent.getParcelableExtra(KEY_NOTIFICATION);
            if (notification != null)
            {
                startForeground(NOTIFICATION_ID, notification);
            }

        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the allowed IPs and the notification are applied again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.d("HttpServer", "onDestroy");
        if(mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // we require only start command
        return null;
    }
}
