package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.session.OtrSession;

/**
 * Asks the contact the OTR authentication question (SMP); the typed answer is the secret.
 */
final class SendOtrMessageTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;
	final String text;
	final String messageId;
	
	SendOtrMessageTask(XMPPServiceStub service, String jid, String text, String messageId) {
		this.service = service;
		this.jid = jid;
		this.text = text;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		OtrSession olmSession = this.service.service.getOtrSession(this.jid);
		// With no session nothing is sent, and send failures are swallowed.
		if (olmSession != null)
			try {
				olmSession.sendMessage(this.text, this.messageId);
			} catch (OtrException e) {
				}
	}
}
