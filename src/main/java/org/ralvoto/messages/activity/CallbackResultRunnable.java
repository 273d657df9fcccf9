/*
 * Runs on the UI thread to hand one parsed vCard to the activity reached through the callback's
 * import thread.
 */
package org.ralvoto.messages.activity;

final class CallbackResultRunnable implements Runnable {

	final com.android.a.f vcard;
	final CacheTaskCallback task;

	CallbackResultRunnable(CacheTaskCallback callbackTask, com.android.a.f vcard) {
		task = callbackTask;
		this.vcard = vcard;
	}

	public final void run() {
		task.task.activity.onVCardParsed(vcard);
	}
}
