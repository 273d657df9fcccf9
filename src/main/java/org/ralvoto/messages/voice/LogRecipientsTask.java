package org.ralvoto.messages.voice;

import org.ralvoto.messages.util.DebugLog;

/**
 * Logs the recipients and text, then passes them to the owner.
 */
final class LogRecipientsTask implements Runnable {
	final ContactsObserver owner;
	final String recipients;
	final String text;
	final Conversation conversation;

	LogRecipientsTask(ContactsObserver owner, String recipients,
			String text, Conversation conversation) {
		this.owner = owner;
		this.recipients = recipients;
		this.text = text;
		this.conversation = conversation;
	}

	public final void run() {
		String msg = "log 4.0 recipients=" + this.recipients + " msgText="
				+ this.text;
		DebugLog.log();
		ContactsObserver.access$4000(this.owner,
				this.conversation, this.text, this.recipients);
	}
}
