/*
 * Disconnects the service's current connection, off the caller's thread, and clears the service's
 * connection fields afterwards. A null connection does nothing, and an exception is logged rather
 * than thrown.
 */
package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;

final class DisconnectRunnable implements Runnable
{
    final RalvotoXMPPService service;

    DisconnectRunnable(RalvotoXMPPService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        try {
            if (service.xmppConnection != null) {
                service.xmppConnection.disconnect();
                // The fields are cleared only after disconnect returns; if disconnect throws, the
                // catch is reached first and the fields keep their old values.
                RalvotoXMPPService.clearConnectionFields(service);
            }
            
        } catch(Exception e) {
            DebugLog.error("XMPPService", "disconnect xmpp exception " + e);
        } 
    }
}
