package org.ralvoto.messages.voice;

import android.net.Uri;

import org.ralvoto.messages.model.mms.MessageCallback;
import org.ralvoto.messages.model.mms.MessageContent;
import org.ralvoto.messages.pdu.PduBody;

final class SaveMessageTask implements Runnable {
	final ContactsObserver owner;
	final PduBody request;
	final Conversation conversation;
	final Uri uri;
	final MessageContent body;
	final MessageCallback callback;

	SaveMessageTask(ContactsObserver owner,
			PduBody pduBody, Conversation conversation, Uri uri,
			MessageContent body,
			MessageCallback callback) {
		this.owner = owner;
		this.request = pduBody;
		this.conversation = conversation;
		this.uri = uri;
		this.body = body;
		this.callback = callback;
	}

	/**
	 * The body is prepared on this thread before the owner saves it.
	 */
	public final void run() {
		this.request.prepare();
		ContactsObserver.access$3900(this.owner, this.conversation,
				this.uri, this.body, this.request, this.callback);
	}
}
