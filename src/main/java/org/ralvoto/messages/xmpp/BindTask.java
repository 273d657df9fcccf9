/*
 * Runnable that calls bindAccount with the stored jid, text and message id over the service's XMPP
 * connection, which is read when the task runs rather than when it is built.
 */
package org.ralvoto.messages.xmpp;

final class BindTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;
	final String text;
	final String messageId;
	
	BindTask(XMPPServiceStub service, String jid, String text, String messageId) {
		this.service = service;
		this.jid = jid;
		this.text = text;
		this.messageId = messageId;
		}

	@Override
	public final void run() {
		this.service.service.bindAccount(service.service.xmppConnection, jid, text, messageId);
	}
}
