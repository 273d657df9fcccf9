/*
 * Runnable wrapper that calls the activity's joinRoom on whichever thread runs it.
 */
package org.ralvoto.messages.activity;

final class AutoJoinRunnable implements Runnable {
	final AutoJoinAccActivity activity;
	
	AutoJoinRunnable(AutoJoinAccActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.joinRoom();
	}

}
