package org.ralvoto.messages.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Reconnection of one service connection: hands on to the service's own delayed relogin, so a
 * lost or refused connection is tried again with a growing delay.
 */
final class ReconnectionManager {

    private final RalvotoXMPPService service;

    private ReconnectionManager(RalvotoXMPPService service) {
        this.service = service;
    }

    /** The manager of a connection made by the service, or null for any other connection. */
    static ReconnectionManager getInstanceFor(XMPPConnection connection) {
        if (connection instanceof RalvotoTCPConnection) {
            return new ReconnectionManager(((RalvotoTCPConnection) connection).service);
        }
        return null;
    }

    void relogin() {
        service.scheduleReconnect();
    }

    /** Starts over on a new network: the attempts count from zero and a lost login is tried now. */
    void resetAttempts() {
        service.resetReconnectAttempts();
        if (!service.isXmppAuthenticated()) {
            service.reconnect();
        }
    }

    void connectionClosed() {
        service.stopReconnect();
    }
}
