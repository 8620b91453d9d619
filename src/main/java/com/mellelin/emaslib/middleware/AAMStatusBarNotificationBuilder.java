package com.mellelin.emaslib.middleware;

import android.app.Notification;

/**
 * Interface that should be implemented by any class which
 * wants to provide custom appearance to status bar notification
 * 
 *
 */
public interface AAMStatusBarNotificationBuilder {
	/**
	 * Build and return Notification instance.
	 * @return Notification instance.
	 */
	public Notification buildHttpServerForegroundNotification();
}
