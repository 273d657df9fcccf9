package org.ralvoto.messages.activity;

import android.os.Message;

final class MePageStatusLoader implements Runnable {

	final MePageSettingActivity activity;

	MePageStatusLoader(MePageSettingActivity activity2) {
		activity = activity2;
	}

	public final void run() {
		// Sends message code 0 to the activity's loginCallback handler.
		Message msg = new Message();
		msg.what = 0;
		activity.loginCallback.sendMessage(msg);
	}
}
