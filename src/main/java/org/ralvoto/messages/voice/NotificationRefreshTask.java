/*
 * Reloads SMS threads, then MMS threads, and always refreshes notifications afterwards. An
 * exception from either load is discarded, and one from the SMS load skips the MMS load.
 */
package org.ralvoto.messages.voice;

import android.content.Context;

import org.ralvoto.messages.transaction.MessagingNotification;

final class NotificationRefreshTask implements Runnable {

	final Context context;

	NotificationRefreshTask(Context context) {
		this.context = context;
	}

	public final void run() {
		try {
			Conversation.loadSmsThreads(context);
			Conversation.loadMmsThreads(context);
		} catch (Exception ex) {
		}
		MessagingNotification.updateAllNotifications(context);
	}
}
