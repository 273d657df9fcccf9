/*
 * Starts an OTR session with a user, using the session passed in or, when that is null, the one
 * the service returns for the user. An already encrypted session is reported as
 * OTR_ENCRYPT_SUCCESS at once. A missing session or an OtrException falls through to
 * OTR_ENCRYPT_FAILURE. A session that starts without error returns with no status sent from this
 * task.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.otr.session.OtrSessionStatus;
import org.ralvoto.messages.util.DebugLog;

final class StartOtrSessionTask implements Runnable {
    
    final XMPPServiceStub service;
    final OtrSession session;
    final String userJid;
    
    StartOtrSessionTask(XMPPServiceStub service, OtrSession session, String userJid) {
        super();
        this.service = service;
        this.session = session;
        this.userJid = userJid;
    }

    @Override
    public final void run() {
        OtrSession session = (this.session != null) ? this.session : this.service.service.getOtrSession(this.userJid);
        if (session != null) {
            if (session.getStatus() == OtrSessionStatus.ENCRYPTED) {
                if (DebugLog.enabled) {
                    DebugLog.d("XMPPService", "session has encrypted, return success.");
                }
                service.service.notifyOtrEncryptStatus(this.userJid, OtrEncryptStatus.OTR_ENCRYPT_SUCCESS);
                return;
            }
            try {
                // The return skips the failure notice below, so only an exception reaches it.
                session.startSession();
                return;
            } catch (OtrException e) {
              DebugLog.e("RalvotoOTR", "start otr session exception " + e);
            }
        } else {
            if (DebugLog.enabled) {
               DebugLog.d("XMPPService", "no session creation, failure return.");
            }
        }
        service.service.notifyOtrEncryptStatus(this.userJid, OtrEncryptStatus.OTR_ENCRYPT_FAILURE);
    }

}
