/*
 * Registers a timed action named action_secret_sesstion in TimedActionCache, ending a configured
 * number of milliseconds from now.
 */
package org.ralvoto.messages.voice;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.TimedActionCache;

final class SecretSessionStartTask implements Runnable {

	public final void run() {
		ActionEntry entry = new ActionEntry();
    	entry.setAction("action_secret_sesstion");
    	// the session ends after the configured time, 180000 ms by default
    	long sessionDuration = HomeSettings.getInt2(MmsApp.getInstance(), 
    			"secret_message_session_time", 
    			180000);
    	
    	// The end time is absolute: with the default, a session started at time T ends at T +
    	// 180000, three minutes later.
    	entry.setEndTime(System.currentTimeMillis()+sessionDuration);
    	TimedActionCache.getInstance(MmsApp.getInstance()).addEntry(entry);
	}
}
