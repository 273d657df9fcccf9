/*
 * Looks up the user's profile in a room on a background thread and reports the outcome to the
 * activity's handler. It calls XmppUtils.findMucProfileForUser with the two stored strings. A
 * TYPE_OK result with a profile sends 2 carrying that profile and also sets tempUserInfo from the
 * activity's mucJid and nickId. TYPE_OK without a profile, or TYPE_NOBODY, sends 3. TYPE_BADVER
 * sends 4 with the low-version text, and anything else, including a null result, sends 5. Any
 * pending message 8 is removed at the end.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.os.Message;

import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.NoticeResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class JoinRoomThread extends Thread {
	final PersonalInfoActivity activity;
	final Context context;
	final String account;
	final String password;

	/**
	 * The constructor stores mucJid in account and nickId in password.
	 */
	JoinRoomThread(PersonalInfoActivity activity2, Context context2, String mucJid,
			String nickId) {
		this.activity = activity2;
		this.context = context2;
		this.account = mucJid;
		this.password = nickId;
	}

	public final void run() {
		super.run();
		NoticeResult resultDesc = XmppUtils.findMucProfileForUser(this.context,
				this.account, this.password);
		if (resultDesc != null
				&& ResultCode.TYPE_OK == resultDesc.getResultCode()) {
			RalvotoUserProfile userInfo = resultDesc.getNotice();
			if (userInfo != null) {
				this.activity.tempUserInfo = new RalvotoUserProfile(
						this.activity.mucJid, this.activity.nickId);
				Message msg = this.activity.handler.obtainMessage();
				msg.what = 2;
				msg.obj = userInfo;
				this.activity.handler.sendMessage(msg);
			} else {
				this.activity.handler.sendEmptyMessage(3);
			}
		} else if (resultDesc != null
				&& ResultCode.TYPE_BADVER == resultDesc.getResultCode()) {
			Message msg = this.activity.handler.obtainMessage();
			msg.what = 4;
			msg.obj = this.activity.getResources().getString(
					R.string.em_toast_low_version);
			this.activity.handler.sendMessage(msg);
		} else if (resultDesc != null
				&& ResultCode.TYPE_NOBODY == resultDesc.getResultCode()) {
			this.activity.handler.sendEmptyMessage(3);
		} else {
			this.activity.handler.sendEmptyMessage(5);
		}
		this.activity.handler.removeMessages(8);
	}
}
