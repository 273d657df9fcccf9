package org.ralvoto.messages.activity;

import android.os.Message;

import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;

/**
 * Fetches community categories off the UI thread and posts the outcome to the activity handler.
 */
final class CommunityAccountTask implements Runnable {
	final AllCommunitiesActivity activity;
	final String username;
	final String password;

	CommunityAccountTask(AllCommunitiesActivity activity, String username,
			String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		MapResult result = XmppUtils
				.getAccCategories(
						this.activity,
						this.username,
						this.password,
						this.activity.language);
		// A null result is treated like a general failure, message 3.
		if (result == null) {
			this.activity.handler.obtainMessage(3).sendToTarget();
		} else {
			if (ResultCode.TYPE_OK == result.getResultCode()) {
				// Only success, message 0, carries the result object; bad version sends 2, other
				// codes send 3.
				Message msg = this.activity.handler.obtainMessage(0);
				msg.obj = result;
				msg.sendToTarget();
			} else if (ResultCode.TYPE_BADVER == result.getResultCode()) {
				this.activity.handler.obtainMessage(2).sendToTarget();
			} else {
				this.activity.handler.obtainMessage(3).sendToTarget();
			}
		}
	}
}
