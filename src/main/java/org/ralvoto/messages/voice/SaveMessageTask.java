/*
 * Prepares the PDU body and then saves the draft MMS through the owner's updateDraftMmsMessage,
 * passing along the conversation, the message URI, the content and the callback.
 */
package org.ralvoto.messages.voice;

import android.net.Uri;

import org.ralvoto.messages.model.mms.MessageCallback;
import org.ralvoto.messages.model.mms.MessageContent;
import org.ralvoto.messages.model.PduBody;

final class SaveMessageTask implements Runnable {
	final TextUtil owner;
	final PduBody request;
	final Conversation conversation;
	final Uri uri;
	final MessageContent body;
	final MessageCallback callback;

	SaveMessageTask(TextUtil owner,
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

	public final void run() {
		// prepare must come first so that the body handed to updateDraftMmsMessage is already
		// prepared.
		this.request.prepare();
		this.owner.updateDraftMmsMessage(this.conversation,
				this.uri, this.body, this.request, this.callback);
	}
}
