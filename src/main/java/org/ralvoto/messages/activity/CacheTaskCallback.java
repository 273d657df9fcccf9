/*
 * Forwards each parsed vCard from the import thread to that thread's activity, queuing the
 * delivery on the UI thread through CallbackResultRunnable.
 */
package org.ralvoto.messages.activity;

final class CacheTaskCallback implements org.ralvoto.messages.VCardCallback {

	final VCardImportThread task;

	CacheTaskCallback(VCardImportThread task) {
		this.task = task;
	}

	@Override
	public final void onVCardParsed(com.android.a.f vcard) {
		task.activity.runOnUiThread(new CallbackResultRunnable(this, vcard));
	}
}
