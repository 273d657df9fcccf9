/*
 * Runnable that calls Conversation.init with the context captured when it was built.
 */
package org.ralvoto.messages.voice;

import android.content.Context;

final class ConversationInitTask implements Runnable {

	final Context context;

	ConversationInitTask(Context context) {
		this.context = context;
	}

	public final void run() {
		Conversation.init(this.context);
	}
}
