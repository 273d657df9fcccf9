package org.ralvoto.messages;

/**
 * Sets type 6 on the whole thread when accepted, or on the single message otherwise.
 */
final class EucInviteTask implements Runnable {
	final EUCReceiver receiver;
	final boolean accept;
	final String eucId;

	EucInviteTask(final EUCReceiver receiver1, final boolean accept1, final String eucId1) {
		receiver = receiver1;
		accept = accept1;
		eucId = eucId1;
	}

	@Override
	public final void run() {
		if (accept) {
			receiver.messageStore.setThreadMessageTypeByEid(6, eucId);
		} else {
			receiver.messageStore.setMessageTypeByEid(6, eucId);
		}
	}
}
