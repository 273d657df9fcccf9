/*
 * Deletes messages that match a selection string. The same key goes to
 * SmsMmsManager.deleteMessages and, when a handler exists, to an asynchronous delete on
 * ThreadIds.CONTENT_URI with token 1801.
 */
package org.ralvoto.messages.voice;

import android.content.AsyncQueryHandler;

import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.provider.ThreadIds;

final class DeleteThreadTask implements Runnable {

	final String key;
	final AsyncQueryHandler handler;
	final int token;

	DeleteThreadTask(String s, AsyncQueryHandler asyncqueryhandler) {
		key = s;
		handler = asyncqueryhandler;
		token = 1801;
	}

	public final void run() {
		SmsMmsManager.getInstance(null).deleteMessages(this.key);
		if (this.handler != null) {
			this.handler.startDelete(this.token, null,
					ThreadIds.CONTENT_URI, this.key, null);
		}
	}
}
