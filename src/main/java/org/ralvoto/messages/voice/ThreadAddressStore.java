package org.ralvoto.messages.voice;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cache of the canonical addresses of the local store: thread rows name their recipients by
 * space-separated ids of these addresses.
 */
final class ThreadAddressStore {
	private static final Uri ADDRESSES_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/canonical-addresses");

	private static ThreadAddressStore sInstance;

	private final Context context;
	private final HashMap addresses = new HashMap();

	private ThreadAddressStore(Context context) {
		this.context = context;
	}

	static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new ThreadAddressStore(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
			sInstance.fill();
		}
	}

	private void fill() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ADDRESSES_URI,
					new String[] { "_id", "address" }, null, null, null);
			synchronized (addresses) {
				addresses.clear();
				while (cursor != null && cursor.moveToNext()) {
					addresses.put(Long.valueOf(cursor.getLong(0)), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Reads the addresses again, e.g. after new threads were created. */
	static void flush() {
		ThreadAddressStore store = sInstance;
		if (store != null) {
			store.fill();
		}
	}

	/**
	 * The addresses behind "3 7 12"; ids not cached yet cause one reload.
	 */
	static List getThreadAddresses(String spaceSeparatedIds) {
		List result = new ArrayList();
		ThreadAddressStore store = sInstance;
		if (store == null || spaceSeparatedIds == null) {
			return result;
		}
		boolean reloaded = false;
		String[] ids = spaceSeparatedIds.trim().split(" ");
		for (int i = 0; i < ids.length; i++) {
			long id;
			try {
				id = Long.parseLong(ids[i]);
			} catch (NumberFormatException e) {
				continue;
			}
			String address;
			synchronized (store.addresses) {
				address = (String) store.addresses.get(Long.valueOf(id));
			}
			if (address == null && !reloaded) {
				store.fill();
				reloaded = true;
				synchronized (store.addresses) {
					address = (String) store.addresses.get(Long.valueOf(id));
				}
			}
			if (address != null) {
				result.add(new ThreadAddress(id, address));
			}
		}
		return result;
	}
}
