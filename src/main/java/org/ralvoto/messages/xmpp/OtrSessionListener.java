/*
 * Follows OTR session status per account and keeps the service's list of pending OTR requests in
 * step. When a session becomes encrypted it stores the peer's public key and, only if that user
 * was in otrRequestors, removes them and reports success. A session that finishes or falls back to
 * plaintext removes the user from the list, drops the session from the shared manager and reports
 * a finished session. Other statuses are only logged.
 */
package org.ralvoto.messages.xmpp;

import java.security.PublicKey;

import org.ralvoto.messages.otr.OtrListener;
import org.ralvoto.messages.otr.session.OtrAccount;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.otr.session.OtrSessionStatus;
import org.ralvoto.messages.util.DebugLog;

final class OtrSessionListener implements OtrListener
{
    final RalvotoXMPPService service;

    OtrSessionListener(RalvotoXMPPService service)
    {
        super();
        
        this.service = service;
    }

    @Override
    public final void sessionStatusChanged(OtrAccount account)
    {
        // The manager and key store are static on the service, so every listener instance shares
        // the same sessions and stored keys.
        OtrSession session = RalvotoXMPPService.otrManager.getSession(account);
        String jid = account.getJid();
        OtrSessionStatus status = session.getStatus();
        
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "sessionStatusChanged " + status + " for " + jid);
        }
        
        if (status.equals(OtrSessionStatus.ENCRYPTED)) {
            // The stored value for this account is read so the peer's key is written only when it
            // differs from what is held.
            String key = RalvotoXMPPService.otrKeyStore.getStoredKey(account);
            PublicKey remoteKey = session.getPublicKey();
            
            if (!remoteKey.equals(key)) {
                RalvotoXMPPService.otrKeyStore.storeKey(account, remoteKey);
            }

            if(DebugLog.enabled) {
                DebugLog.debug("XMPPService", "sessionStatusChanged encryption: ");
                for (int i = 0; i < service.otrRequestors.size(); ++i) {
                    DebugLog.debug("XMPPService", i + " : " + (String)service.otrRequestors.get(i));
                }
            }
            
            // otrRequestors holds bare user names, so the full JID is reduced with
            // XmppUtils.getUsername before checking; an encrypted session for a user not in the
            // list gives no success notice.
            if (service.otrRequestors.contains(XmppUtils.getUsername(jid))){
                boolean removed = service.otrRequestors.remove(XmppUtils.getUsername(jid));
                if(DebugLog.enabled) {
                    DebugLog.debug("XMPPService", "remove " + jid + " from otr requestor result " + removed);
                }
                RalvotoXMPPService.notifyOtrStatus(service, jid, OtrEncryptStatus.OTR_ENCRYPT_SUCCESS);
             }
            
        } else if (status.equals(OtrSessionStatus.FINISHED)) {
            // FINISHED and PLAINTEXT are handled the same way: the request is cleared, the session
            // removed and OTR_SESSION_FINISH sent, whether or not the user had asked.
            service.otrRequestors.remove(XmppUtils.getUsername(jid));
            RalvotoXMPPService.otrManager.removeSession(account);
            RalvotoXMPPService.notifyOtrStatus(service, jid, OtrEncryptStatus.OTR_SESSION_FINISH);
        } else if (status.equals(OtrSessionStatus.PLAINTEXT)) {
            service.otrRequestors.remove(XmppUtils.getUsername(jid));
            RalvotoXMPPService.otrManager.removeSession(account);
            RalvotoXMPPService.notifyOtrStatus(service, jid, OtrEncryptStatus.OTR_SESSION_FINISH);
        }
    }

    @Override
    public final void multipleInstancesDetected(OtrAccount account)
    {
        if (DebugLog.enabled) {
            // Multiple instances are only logged, under a different tag from the other messages
            // here.
            DebugLog.debug("MessengerOTR", "multipleInstancesDetected " + account.getJid());
        }
    }
}
