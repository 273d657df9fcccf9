package org.ralvoto.messages.xmpp;

import android.content.Intent;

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
		// With no session nothing is sent. A question the session fails to send is told to the
		// screens as a failed authentication (type 55), as the OTR engine tells an SMP error.
		if (olmSession != null)
			try {
				olmSession.sendMessage(this.text, this.messageId);
			} catch (OtrException e) {
				Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
				intent.putExtra("xmpp_type", 55);
				intent.putExtra("xmpp_from", this.jid);
				this.service.service.sendBroadcast(intent);
				}
	}
}
