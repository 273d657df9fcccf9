/*
 * Aborts OTR authentication in the session for the jid and logs the lookup when debug logging is
 * on. With no session nothing happens, and an OtrException from abortAuth is swallowed with no
 * report.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.util.DebugLog;

final class OtrAbortAuthTask implements Runnable {
	final XMPPServiceStub service;
	final String jid;

	OtrAbortAuthTask(XMPPServiceStub service, String jid) {
		this.service = service;
		this.jid = jid;
	}

	@Override
	public final void run() {
		OtrSession otrSession = this.service.service.getOtrSession(this.jid);
		if (DebugLog.enabled)
			DebugLog.debug("XMPPService", "abort otr auth for " + this.jid + ", session : " + otrSession);
		if (otrSession != null) {
			try {
				otrSession.abortAuth();
			} catch (OtrException e) {
				}
		}
	}
}
