/*
 * Deletes the rows that match the selection at the given URI through SqliteWrapper.delete, using
 * the owner's context and content resolver; no selection arguments are passed, and any exception
 * is printed and dropped.
 */
package org.ralvoto.messages.voice;

import android.net.Uri;

import org.ralvoto.messages.provider.sqlite.SqliteWrapper;

final class ProviderUpdateTask implements Runnable {
	final TextUtil owner;
	final Uri uri;
	final String selection;
	final String[] selectionArgs;

	ProviderUpdateTask(TextUtil owner, Uri uri, String selection) {
		this.owner = owner;
		this.uri = uri;
		this.selection = selection;
		this.selectionArgs = null;
	}

	public final void run() {
		try {
			SqliteWrapper
					.delete(this.owner.context, this.owner.contentResolver, this.uri,
							this.selection, this.selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
