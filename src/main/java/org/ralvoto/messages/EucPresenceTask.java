package org.ralvoto.messages;

import org.ralvoto.messages.acc.model.ChatMessage;

final class EucPresenceTask implements Runnable {
	final EUCReceiver receiver;
	final boolean unblock;
	final String eucId;
	final String sessionKey;
	final boolean accept;

	EucPresenceTask(final EUCReceiver receiver1, final boolean accept1, final String eucId1, final boolean unblock1, final String sessionKey1) {
		receiver = receiver1;
		accept = accept1;
		eucId = eucId1;
		unblock = unblock1;
		sessionKey = sessionKey1;
	}

	/**
	 * When unblock is set, a missing chat room throws NullPointerException on getId.
	 */
	@Override
	public final void run() {
		if (accept) {
			receiver.messageStore.setThreadMessageTypeByEid(4, eucId);
		} else {
			receiver.messageStore.setMessageTypeByEid(4, eucId);
			if (unblock) {
				ChatMessage chatMessage = receiver.app.messageStore.getChatRoomByEucId(sessionKey);
				// The room and its conversation snippet are deleted by the same room id.
				receiver.app.messageStore.deleteChatRoom(chatMessage.getId());
				receiver.app.messageStore.deleteConversationSnippet(chatMessage.getId());
			}
		}
	}
}
