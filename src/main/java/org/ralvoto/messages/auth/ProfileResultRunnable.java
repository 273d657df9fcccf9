/*
 * Runs on the Handler's thread and delivers the fetched response string to the task's callback.
 * The result code is carried along, but only the string is passed on.
 */
package org.ralvoto.messages.auth;

final class ProfileResultRunnable implements Runnable {
	final ProfileFetchTask task;
	final String result;
	final int resultCode;

	ProfileResultRunnable(ProfileFetchTask task,
			String result, int resultCode) {
		this.task = task;
		this.result = result;
		this.resultCode = resultCode;
	}

	public final void run() {
		ProfileCallback profileCallback = this.task.callback;
		String str = this.result;
		int code = this.resultCode;
		profileCallback.onProfileResult(str);
	}
}
