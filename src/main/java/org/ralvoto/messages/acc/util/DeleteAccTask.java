/*
 * Background job started by AccDeleteManager.deleteAccount. It asks the server to remove the
 * account's extended info and posts the outcome to the manager's handler.
 */
package org.ralvoto.messages.acc.util;

import android.content.Context;
import android.os.Message;

import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class DeleteAccTask implements Runnable {
	final String loginName;
	final String token;
	final Context context;
	final String roomId;
	final DeleteResult result;
	final AccDeleteManager manager;
	
	DeleteAccTask(AccDeleteManager man, Context cont, final String loginUser, final String token,
			final String roomJid, DeleteResult re) {
		this.manager = man;
		this.context = cont;
		this.loginName = loginUser;
		this.token = token;
		this.roomId = roomJid;
		this.result = re;
	}
	@Override
	public void run() {
		// The room JID is reduced to its user part first. A null return is stored as it is, and
		// DeleteHandler treats it as a failure.
		MapResult ret = XmppUtils.removeAccountExtInfo(context, loginName, token, XmppUtils.getUsername(roomId));
		Message result2 = manager.handler.obtainMessage();
		// The result travels as the message object inside the DeleteResult that already holds the
		// account.
		result.result = ret;
		result2.obj = result;
		result2.sendToTarget();
	}

}
