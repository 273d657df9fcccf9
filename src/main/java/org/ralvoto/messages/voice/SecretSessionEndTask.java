/*
 * Ends the timed action named action_secret_sesstion by passing an entry that carries only that
 * action to TimedActionCache.removeEntry.
 */
package org.ralvoto.messages.voice;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.TimedActionCache;

final class SecretSessionEndTask implements Runnable {

	public final void run() {
		ActionEntry entry = new ActionEntry();
    	entry.setAction("action_secret_sesstion");
    	TimedActionCache.getInstance(MmsApp.getInstance()).removeEntry(entry);
	}
}
