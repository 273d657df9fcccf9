package org.ralvoto.messages.xmpp;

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
			// Skipped when no session exists for the jid; an OtrException is dropped silently.
			if (otrSession != null) {
				try {
					otrSession.respondAuth(new OtrMessage(this.messageType), this.keyId, this.body);
				} catch (OtrException e) {
				}
			}
		}
}
