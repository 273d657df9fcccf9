package org.ralvoto.messages.util;

import java.util.TimerTask;

/**
 * Runs on the cache's Timer thread when an entry's delay runs out.
 */
final class ExpiryTask extends TimerTask {
	
	final TimedActionCache owner;

	private ActionEntry entry;

	public ExpiryTask(TimedActionCache apTimedActionCache, ActionEntry entry) {
		this.owner = apTimedActionCache;
		this.entry = entry;
	}

	/**
	 * Implementation of TimerTask's abstract run() method. When an instance of
	 * this class is scheduled, this is the method that will be run when the
	 * expiration time has been reached.
	 */
	@Override
	public final void run() {

		// Broadcasts first, then deletes the row and drops the task from the map. None of this
		// runs under the cache lock.
		owner.broadcastEntry(entry);

		owner.deleteRow(entry.getId());

		if (owner.scheduledTasks.containsKey(Long.valueOf(entry.getId()))) {
			owner.scheduledTasks.remove(Long.valueOf(entry.getId()));
		}

	}
	
}
