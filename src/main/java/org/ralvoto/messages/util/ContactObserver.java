package org.ralvoto.messages.util;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells the contacts screen's handler about every change of the contacts; bursts of changes
 * within half a second are sent as one message.
 */
public final class ContactObserver extends ContentObserver {

	private static final int MSG_CONTACTS_CHANGED = 1;
	private static final long DELAY = 500L;

	private final Handler handler;

	public ContactObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.removeMessages(MSG_CONTACTS_CHANGED);
		handler.sendEmptyMessageDelayed(MSG_CONTACTS_CHANGED, DELAY);
	}
}
