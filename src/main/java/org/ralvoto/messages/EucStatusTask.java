package org.ralvoto.messages;

final class EucStatusTask implements Runnable {
	final EUCReceiver receiver;
	final boolean accept;
	final int type;
	final String eucId;

	EucStatusTask(final EUCReceiver receiver1, final boolean accept1, final int type1, final String eucId1) {
		receiver = receiver1;
		accept = accept1;
		type = type1;
		eucId = eucId1;
	}

	/**
	 * Accepted marks the thread with status 3, otherwise only the message.
	 */
	@Override
	public final void run() {
		if (accept) {
			receiver.messageStore.setThreadMessageTypeAndEid(type, 3, eucId);
		} else {
			receiver.messageStore.setMessageTypeAndEid(type, 3, eucId);
		}
	}
}
