package org.ralvoto.messages.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Download state of MMS messages, read from the message's "st" column: 128 not started,
 * 129 downloading, 130 transient failure, 135 permanent failure. The deferred flag (4) is
 * masked off.
 */
public final class ContactInitializer {

	public static final int STATE_UNSTARTED = 128;
	private static final int DEFERRED_MASK = 4;

	private static ContactInitializer instance;

	private final Context context;

	private ContactInitializer(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new ContactInitializer(context.getApplicationContext());
		}
	}

	public static ContactInitializer getInstance() {
		if (instance == null) {
			throw new IllegalStateException("ContactInitializer.init was not called");
		}
		return instance;
	}

	public final int getDownloadState(Uri uri) {
		if (uri == null) {
			return STATE_UNSTARTED;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "st" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0) & ~DEFERRED_MASK;
			}
		} catch (Exception e) {
			DebugLog.error("ContactInitializer", "download state of " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return STATE_UNSTARTED;
	}
}
