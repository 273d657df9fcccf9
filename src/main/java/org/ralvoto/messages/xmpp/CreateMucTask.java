/*
 * Runnable that creates a MUC room through createMucRoom with the stored room jid, nickname and
 * password, over the service's XMPP connection as it stands when the task runs.
 */
package org.ralvoto.messages.xmpp;

final class CreateMucTask implements Runnable {
	final XMPPServiceStub service;
	final String roomJid;
	final String nickname;
	final String password;
	final String subject;
	
	CreateMucTask(XMPPServiceStub service, String roomJid, String nickname, String password, String subject) {
		this.service = service;
		this.roomJid = roomJid;
		this.nickname = nickname;
		this.password = password;
		this.subject = subject;
		}

	@Override
	public final void run() {
		this.service.service.createMucRoom(this.service.service.xmppConnection, this.roomJid, this.nickname, this.password);
	}
}
