/*
 * Sends a displayed notification for one packet id to a recipient through the service's
 * messageEventManager. It does nothing while disconnected or when no manager exists. Any exception
 * is dropped and logged only when debug logging is on, so callers get no result.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;

final class SendDisplayedNotificationTask implements Runnable {
    
    final XMPPServiceStub service;
    final String to;
    final String packetId;
    
    SendDisplayedNotificationTask(XMPPServiceStub service, String toJid, String packetId) {
        super();
        this.service = service;
        this.to = toJid;
        this.packetId = packetId;
    }

    @Override
    public final void run() {
        if (this.service.service.isConnected()) {
            if (DebugLog.enabled) {
                // The manager itself is logged, so a null manager shows up here before the null
                // check skips sending.
                DebugLog.d("XMPPService", "send displayed notification..." + this.service.service.messageEventManager);
            }
            if (this.service.service.messageEventManager != null) {
                try {
                    this.service.service.messageEventManager.sendDisplayedNotification(this.to, this.packetId);
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.d("XMPPService", "Exception " + e);
                    }
                }
            }   
        }
    }

}
