package org.ralvoto.messages;

/**
 * Runs refreshUnreadBroadcast on the observer's app.
 */
final class ServiceRestartTask implements Runnable {
	final ContactsObserver owner;

	ServiceRestartTask(final ContactsObserver owner0) {
		owner = owner0;
	}

	@Override
	public final void run() {
		owner.app.refreshUnreadBroadcast();
	}
}
