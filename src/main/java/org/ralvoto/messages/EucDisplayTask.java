package org.ralvoto.messages;

final class EucDisplayTask implements Runnable {
	final EUCReceiver receiver;
	final int type;
	final boolean accept;
	final String eucId;

	EucDisplayTask(final EUCReceiver receiver1, final int type1, final boolean accept1, final String eucId1) {
		receiver = receiver1;
		type = type1;
		accept = accept1;
		eucId = eucId1;
	}

	/**
	 * Sets status 3 when accepted and 0 otherwise, on the message only.
	 */
	@Override
	public final void run() {
		receiver.messageStore.setMessageTypeAndEid(type, accept ? 3 : 0, eucId);
	}
}
