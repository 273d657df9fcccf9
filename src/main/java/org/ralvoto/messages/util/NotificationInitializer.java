package org.ralvoto.messages.util;

import android.content.Context;

import org.ralvoto.messages.transaction.MessagingNotification;

/**
 * Brings the message notifications up to date when the app process starts (new, undelivered
 * and not downloaded messages). Runs on the main thread, where the notifier keeps its handler.
 */
public final class NotificationInitializer {

	private NotificationInitializer() {
	}

	public static void init(Context context) {
		MessagingNotification.updateAllNotifications(context);
	}
}
