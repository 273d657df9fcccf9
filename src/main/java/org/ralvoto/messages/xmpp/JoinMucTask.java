/*
 * Joins a MUC room over the service's XMPP connection and logs the outcome when debug logging is
 * on. It then passes the room, nickname and result code to notifyJoinMucResult whatever the
 * result.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;

final class JoinMucTask implements Runnable {
	final XMPPServiceStub service;
	final String room;
	final String nickname;
	final String password;
	
	JoinMucTask(XMPPServiceStub service, String room, String nickname, String password) {
		this.service = service;
		this.room = room;
		this.nickname = nickname;
		this.password = password;
	}

	@Override
	public final void run() {
		MucResultCode result = this.service.service.joinRoom(this.service.service.xmppConnection, this.room, this.nickname, this.password);
		if (DebugLog.enabled)
			DebugLog.debug("XMPPService", "join muc " + this.room + ", nickname : " + this.nickname + ". result " + result);
		this.service.service.notifyJoinMucResult(this.room, this.nickname, result);
	}
}
