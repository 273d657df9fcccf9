package org.ralvoto.messages;

final class EucCountTask implements Runnable {
	final EUCReceiver receiver;
	final boolean accept;
	final String eucId;
	final long roomId;
	final long userId;
	final String text;
	final int mode;

	EucCountTask(final EUCReceiver receiver1, final boolean accept1, final String eucId1, final long roomId1, final long userId1, final String text1, final int mode1) {
		receiver = receiver1;
		accept = accept1;
		eucId = eucId1;
		roomId = roomId1;
		userId = userId1;
		text = text1;
		mode = mode1;
	}

	/**
	 * Accepted downloads get progress state 2 and others get 1; eucId and text are not used here.
	 */
	@Override
	public final void run() {
		if (accept) {
			receiver.messageStore.updateFileDownloadProgress(roomId, userId, mode, 2);
		} else {
			receiver.messageStore.updateFileDownloadProgress(roomId, userId, mode, 1);
		}
	}
}
