package org.ralvoto.messages.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reloads every contact when the user's own Ralvoto id changes (login state broadcast), so the
 * contact standing for the user shows the new id.
 */
final class IdReceiver extends BroadcastReceiver {
	private static IdReceiver sInstance;

	static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new IdReceiver();
			context.getApplicationContext().registerReceiver(sInstance,
					new IntentFilter("org.ralvoto.messages.RALVOTO_ID_TIPS_ACTION"));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Contact.invalidateAll();
	}
}
