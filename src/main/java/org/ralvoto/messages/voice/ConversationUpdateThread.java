/*
 * Named thread that runs one ContentResolver update with the given uri, values and where clause,
 * passing no selection arguments. The where builder is turned into a string only when the thread
 * runs. Any exception from the update is discarded.
 */
package org.ralvoto.messages.voice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

final class ConversationUpdateThread extends Thread {

	final ThreadAddressStore store;
	final ContentResolver resolver;
	final Uri uri;
	final ContentValues values;
	final StringBuilder where;

	ConversationUpdateThread(ThreadAddressStore store, String name, ContentResolver resolver, Uri uri, ContentValues values, StringBuilder where) {
		super(name);
		this.store = store;
		this.resolver = resolver;
		this.uri = uri;
		this.values = values;
		this.where = where;
	}

	public final void run() {
		try {
			this.resolver.update(this.uri, this.values, this.where.toString(), null);
		} catch(Exception e) {
		}
	}
}
