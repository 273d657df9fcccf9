/*
 * Runs the password change on a worker thread with the item's digest, its current access password
 * and the new one from deleteId. On an OK result it sets the matching cached file bean's password
 * and refreshes MyCloudFileGroupActivity's data. It then sends message 0 to the activity's
 * handler; a null or failed result sends message 1.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class PasswordChangeTask implements Runnable {
	final PasswordChangeClickListener parent;
	final String fqdn;
	final String userId;
	
	PasswordChangeTask(PasswordChangeClickListener parent, String fqdn, String userId) {
		this.parent = parent;
		this.fqdn = fqdn;
		this.userId = userId;
	}

	@Override
	public void run() {
		Message msg = new Message();
		MapResult result = XmppUtils.changeDavFilePassword(fqdn,
				userId, parent.activity.item.digest,
				parent.activity.item.accessPasswd, parent.activity.deleteId);
		if (result != null) {
			if (result.getResultCode() == ResultCode.TYPE_OK) {
				DavFileInfo bean = MyCloudFileGroupActivity
						.getTheFileBean(parent.activity.item);
				if (bean != null) {
					bean.accessPasswd = parent.activity.deleteId;
				}
				MyCloudFileGroupActivity.updateData();
				msg.what = 0;
				parent.activity.handler.sendMessage(msg);
			} else {
				msg.what = 1;
				parent.activity.handler.sendMessage(msg);
			}
		} else {
			msg.what = 1;
			parent.activity.handler.sendMessage(msg);
		}
	}
}
