/*
 * Handles a failed server ping by asking the service to reconnect. When reconnection is enabled it
 * also asks the connection's ReconnectionManager to log in again.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.ping.PingFailedListener;

final class PingFailureListener implements PingFailedListener
{
    final RalvotoXMPPService service;

    PingFailureListener(RalvotoXMPPService service)
    {
        this.service = service;
    }

    @Override
    public final void pingFailed()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ping server failed ");
        }
        
        // With no connection, a failed ping does nothing.
        if (service.xmppConnection != null) {
            service.reconnect();
            
            // The relogin comes after the service's reconnect call and uses service.xmppConnection
            // as read again at this point, not as it was before reconnect ran.
            if(RalvotoXMPPService.reconnectionEnabled) {
                ReconnectionManager.getInstanceFor(service.xmppConnection).relogin();
            }
        }
    }
}
