package org.ralvoto.messages.util;

import android.content.Context;

import org.ralvoto.messages.transaction.MessagingNotification;

/**
 * Brings the message notifications up to date when the app process starts (new, undelivered
 * and not downloaded messages), off the main thread.
 */
public final class NotificationInitializer {

	private NotificationInitializer() {
	}

	public static void init(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				MessagingNotification.updateAllNotifications(context);
			}
		}, "NotificationInitializer").start();
	}
}
