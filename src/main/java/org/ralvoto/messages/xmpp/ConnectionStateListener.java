/*
 * Turns Smack connection events into service state, app broadcasts and cleanup. A clean close and
 * an error close both clean up the connection, but only the error path schedules a reconnect. A
 * failed automatic reconnect retries through the service only while the connection still exists
 * and is authenticated, and the other reconnect events are only logged.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smack.AbstractConnectionListener;

final class ConnectionStateListener extends AbstractConnectionListener
{
    final RalvotoXMPPService service;

    ConnectionStateListener(RalvotoXMPPService service) 
    {
        super();
        
        this.service = service;
    }

    @Override
    public final void connectionClosed() 
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ConnectionListener connectionClosed");
        }
        
        // The state is set before the broadcast goes out and before cleanup, so receivers of type
        // 15 already see CONNECTION_CLOSE.
        service.setConnectionState(ConnectionState.CONNECTION_CLOSE);
        
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 15);
        service.sendBroadcast(broadcastIntent);
        
        // No reconnect is scheduled here, so a clean close leaves the service disconnected until
        // something else connects it again.
        service.cleanupConnection();
    }

    @Override
    public final void connectionClosedOnError(Exception exception)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ConnectionListener connectionClosedOnError " + exception);
        }
        
        // An error close is reported as LOGIN_FAIL with type 14, the managers of the closed stream
        // are forgotten as on a clean close, and the service schedules its own reconnect.
        service.setConnectionState(ConnectionState.LOGIN_FAIL);
        
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 14);
        // The exception's message goes out as the result extra; it may be null when the exception
        // carries no message.
        broadcastIntent.putExtra("xmpp_result", exception.getMessage());
        
        service.sendBroadcast(broadcastIntent);
        service.cleanupConnection();
        // Cleanup runs first, so the reconnect starts from a connection with no managers left over
        // from the closed stream.
        service.scheduleReconnect();
    }

    @Override
    public final void reconnectingIn(int seconds)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ConnectionListener reconnectingIn " + seconds);
        }
    }

    @Override
    public final void reconnectionSuccessful()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ConnectionListener reconnectionSuccessful ");
        }
    }

    @Override
    public final void reconnectionFailed(Exception exception)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ConnectionListener reconnectionFailed " + exception);
        }
        
        // The state becomes LOGIN_FAIL even when no retry follows.
        service.setConnectionState(ConnectionState.LOGIN_FAIL);

        // A null or unauthenticated connection leaves the service in LOGIN_FAIL with no further
        // attempt from here.
        if ((service.xmppConnection == null) || (!service.xmppConnection.isAuthenticated())) {
            return;
        }
        
        service.reconnect();
    }
}
