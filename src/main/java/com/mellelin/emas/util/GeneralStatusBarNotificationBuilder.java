/*
 * Builds the notification returned for the HTTP server foreground state. It uses the app name as
 * title, shows a music-server message, and opens the main activity supplied by the UI factory when
 * tapped. On Android O and later, a notification channel is created first and its id is handed to
 * the builder.
 */
package com.mellelin.emas.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMStatusBarNotificationBuilder;

public class GeneralStatusBarNotificationBuilder implements AAMStatusBarNotificationBuilder {

  private Context mContext;

  public GeneralStatusBarNotificationBuilder(Context context) {
    mContext = context;
  }

  /*
   * Create notification
   */
  @Override
  public Notification buildHttpServerForegroundNotification() {

    // Below O the channel id stays empty, which NotificationCompat ignores on those versions.
    String channelId = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      channelId = createNotificationChannel();
    }

    Intent notificationIntent = new Intent(mContext, EmasApplication.getUiFactory().getMainActivityClass());
    int flags = 0;
    // FLAG_IMMUTABLE exists only from API level M, so older versions pass no flags. Request code 0
    // with the same intent makes repeated builds resolve to one matching PendingIntent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      flags = PendingIntent.FLAG_IMMUTABLE;
    }
    PendingIntent pendingIntent =
      PendingIntent.getActivity(mContext, 0, notificationIntent, flags);

    return new NotificationCompat.Builder(mContext, channelId)
      .setContentTitle(mContext.getText(R.string.app_name))
      .setContentText(mContext.getText(R.string.notification_music_server_message))
      .setSmallIcon(R.drawable.ic_notification_music_server)
      .setContentIntent(pendingIntent)
      .build();
  }

  @RequiresApi(Build.VERSION_CODES.O)
  private String createNotificationChannel() {
    // NOTIFICATION_CHANNEL_ID is equal to context.getPackageName()
    String NOTIFICATION_CHANNEL_ID = mContext.getPackageName();
    NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mContext.getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
    chan.setSound(null, null);
    chan.setShowBadge(false);
    NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.createNotificationChannel(chan);
    return NOTIFICATION_CHANNEL_ID;
  }
}
