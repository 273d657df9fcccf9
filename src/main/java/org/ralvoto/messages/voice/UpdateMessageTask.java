/*
 * Saves a draft SMS for a conversation: it makes sure the conversation has a thread id, marks it
 * as holding a draft, and passes the subject, text, spans and attachments to the owner's
 * updateDraftSmsMessage.
 */
package org.ralvoto.messages.voice;

import java.util.List;

import org.ralvoto.messages.widget.IconTextDrawableSpan;

final class UpdateMessageTask implements Runnable {
	final TextUtil owner;
	final Conversation conversation;
	final String subject;
	final String text;
	final IconTextDrawableSpan[] items;
	final List attachments;

	UpdateMessageTask(TextUtil owner, Conversation conversation, String subject,
			String text, IconTextDrawableSpan[] spans, List list) {
		this.owner = owner;
		this.conversation = conversation;
		this.subject = subject;
		this.text = text;
		this.items = spans;
		this.attachments = list;
	}

	public final void run() {
		// The thread id is obtained first and is the id the draft is saved under.
		long id = this.conversation.ensureThreadId();
		this.conversation.setDraftState(true);
		ContactList contacts = this.conversation.getRecipients();
		// True only for exactly one recipient whose semicolon-joined address is a service address;
		// null or multiple recipients give false.
		boolean isServiceRecipient = (contacts != null) && (contacts.size() == 1) ? Conversation
				.isServiceAddress(contacts.toSemicolonString()) : false;
		this.owner.updateDraftSmsMessage(id, this.subject,
				this.text, this.items, this.attachments, isServiceRecipient);
	}
}
