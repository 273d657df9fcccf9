/*
 * Marks a conversation's messages read, then refreshes all message notifications. It holds the
 * conversation's lock for the whole marking step and waits once if the conversation is busy. The
 * provider writes sit between beginMarkRead and endMarkRead. Notifications are refreshed even when
 * no uri was given.
 */
package org.ralvoto.messages.voice;

import android.database.Cursor;
import android.net.Uri;

import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.MessagingNotification;

final class MarkReadTask implements Runnable {

	final Conversation conversation;
	final Uri uri;

	MarkReadTask(Conversation conversation, Uri uri) {
		this.conversation = conversation;
		this.uri = uri;
	}

	public final void run() {

		synchronized(this.conversation.lock) {
			if (this.conversation.busy) {
				try {
					this.conversation.lock.wait();
				} catch (InterruptedException ex) {
				}
			}

			if (this.uri != null) {
				Conversation.resetReadState();

				Cursor unreadCursor = null;
				// Marking defaults to true, so a failed or null query still marks the messages
				// read; only a successful query with no unread or unseen rows skips it.
				boolean markRead = true;
				try {
					unreadCursor = this.conversation.context
							.getContentResolver()
							.query(this.uri, Conversation.unreadProjection,
									"(read=0 OR seen=0)", null, null);
				} catch (Exception ex) {
				}

				if (unreadCursor != null) {
					try {
						markRead = (unreadCursor.getCount() > 0);
					} finally {
						unreadCursor.close();
					}
				}

				if (markRead) {
					Conversation.beginMarkRead(this.conversation);
					try {
						SmsMmsManager.getInstance(this.conversation.context)
							.markThreadRead(uri, Conversation.shouldMarkSeen());

						this.conversation.context.getContentResolver()
							.update(this.uri, Conversation.readValues, "(read=0 OR seen=0)", null);

						// clear the pending uris.
						Conversation.pendingUris.clear();
					} catch(Exception e) {
					}
				}

				// endMarkRead runs whenever a uri was given, even when nothing needed marking.
				Conversation.endMarkRead(this.conversation);
			}
		}

		MessagingNotification.updateAllNotifications(this.conversation.context);
	}
}
