/*
 * Watches content changes for CloudSettingActivity and turns each change into a delayed what-8
 * message on the activity's handler.
 */
package org.ralvoto.messages.activity;

import android.database.ContentObserver;
import android.os.Handler;

import org.ralvoto.messages.util.DebugLog;

/**
 * XMPP Cloud Setting ContentObserver.
 */

final class CloudSettingsObserver extends ContentObserver {
	final CloudSettingActivity activity;

	CloudSettingsObserver(CloudSettingActivity activity, Handler handler) {
		super(handler);

		this.activity = activity;
	}

	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);

		if (DebugLog.DEBUG) {
			android.util.Log.d("qqq", "ContentObserver  onChange()------------------------------------------");
		}

		// Coalesce rapid changes into a single delayed message
		activity.handler.removeMessages(8);
		// For example, changes at 0 ms and 300 ms produce one message at 800 ms, because the
		// second change cancels the first message.
		activity.handler.sendEmptyMessageDelayed(8, 500);
	}
}
