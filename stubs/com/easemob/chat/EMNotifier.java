// Stand-in for the chat service SDK's notifier: posts a plain new-message notification.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts a fixed "New message" notification under one id, so each new post replaces the last.
 */
public class EMNotifier {
	private static final int NOTIFY_ID = 341;
	private final Context context;

	private EMNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	public static EMNotifier getInstance(Context context) {
		return new EMNotifier(context);
	}

	public void notifyOnNewMsg() {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
				.setContentText("New message")
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFY_ID, notification);
	}
}
