package org.ralvoto.messages;

final class EucAlertTask implements Runnable {
	final EUCReceiver receiver;
	final boolean accept;
	final int type;
	final String eucId;

	EucAlertTask(final EUCReceiver receiver1, final boolean accept1, final int type1, final String eucId1) {
		receiver = receiver1;
		accept = accept1;
		type = type1;
		eucId = eucId1;
	}

	/**
	 * Same as EucStatusTask but with status value 4.
	 */
	@Override
	public final void run() {
		if (accept) {
			receiver.messageStore.setThreadMessageTypeAndEid(type, 4, eucId);
		} else {
			receiver.messageStore.setMessageTypeAndEid(type, 4, eucId);
		}
	}
}
