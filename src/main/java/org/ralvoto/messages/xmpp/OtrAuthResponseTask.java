package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.core.OtrMessage;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.util.DebugLog;

/**
 * Answers an OTR authentication request.
 */
final class OtrAuthResponseTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;
	final int messageType;
	final String keyId;
	final String body;
	
	OtrAuthResponseTask(XMPPServiceStub service, String jid, int messageType, String keyId, String body) {
		this.service = service;
		this.jid = jid;
		this.messageType = messageType;
		this.keyId = keyId;
		this.body = body;
	}

	@Override
	public final void run() {
		OtrSession otrSession = this.service.service.getOtrSession(this.jid);
		if (DebugLog.enabled)
			DebugLog.debug("XMPPService", "response otr auth for " + this.jid + ", session : " + otrSession);
			// Skipped when no session exists for the jid; an answer the session fails to send is
			// told to the screens as a failed authentication (type 55), as the OTR engine tells an SMP error.
			if (otrSession != null) {
				try {
					otrSession.respondAuth(new OtrMessage(this.messageType), this.keyId, this.body);
				} catch (OtrException e) {
					Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
					intent.putExtra("xmpp_type", 55);
					intent.putExtra("xmpp_from", this.jid);
					this.service.service.sendBroadcast(intent);
				}
			}
		}
}
