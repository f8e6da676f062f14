package com.fenbenix.cgt.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

/**
 * Status-bar notices. A notice's id is its icon resource id, so one icon shows one notice.
 */
public class NotificationCreater {

	/** A notice with sound, vibration and lights that opens target when tapped. */
	public static void createNotification(Context context, Intent target, int iconResId, String ticker,
			String title, String text) {
		notify(context, target, iconResId, ticker, title, text, Notification.DEFAULT_ALL);
	}

	/** A quiet notice that only blinks the lights. */
	public static void createNotificationOnlyLights(Context context, Intent target, int iconResId,
			String ticker, String title, String text) {
		notify(context, target, iconResId, ticker, title, text, Notification.DEFAULT_LIGHTS);
	}

	public static void closeNotification(Context context, int id) {
		manager(context).cancel(id);
	}

	/** True while the notice with this id is showing. */
	public static boolean isNotificationAvailable(int id) {
		for (StatusBarNotification notification : manager(ApplicationMain.getInstance()).getActiveNotifications()) {
			if (notification.getId() == id) {
				return true;
			}
		}
		return false;
	}

	private static void notify(Context context, Intent target, int iconResId, String ticker, String title,
			String text, int defaults) {
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, target,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(iconResId)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.build();
		manager(context).notify(iconResId, notification);
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
