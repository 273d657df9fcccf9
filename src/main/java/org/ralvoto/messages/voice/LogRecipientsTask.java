/*
 * Logs the recipients and message text through DebugLog, then calls the owner's sendSmsWorker with
 * the conversation, the text and the recipients, all on whichever thread runs this task.
 */
package org.ralvoto.messages.voice;

import org.ralvoto.messages.util.DebugLog;

final class LogRecipientsTask implements Runnable {
	final TextUtil owner;
	final String recipients;
	final String text;
	final Conversation conversation;

	LogRecipientsTask(TextUtil owner, String recipients,
			String text, Conversation conversation) {
		this.owner = owner;
		this.recipients = recipients;
		this.text = text;
		this.conversation = conversation;
	}

	public final void run() {
		String msg = "log 4.0 recipients=" + this.recipients + " msgText="
				+ this.text;
		DebugLog.log("LogRecipientsTask", msg);
		this.owner.sendSmsWorker(
				this.conversation, this.text, this.recipients);
	}
}
