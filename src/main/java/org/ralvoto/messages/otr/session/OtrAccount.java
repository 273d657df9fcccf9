package org.ralvoto.messages.otr.session;

import net.java.otr4j.session.SessionID;

/**
 * One OTR conversation end: the local user, the peer and the peer's domain ("ralvoto" when the
 * peer is given as a whole address).
 */
public final class OtrAccount {

    private final SessionID sessionID;

    public OtrAccount(String localUser, String remoteUser, String domain) {
        this.sessionID = new SessionID(localUser, remoteUser, domain);
    }

    public OtrAccount(SessionID sessionID) {
        this.sessionID = sessionID;
    }

    public SessionID getSessionID() {
        return sessionID;
    }

    /** The address of the peer. */
    public String getJid() {
        String user = sessionID.getUserID();
        String domain = sessionID.getProtocolName();
        if (domain == null || domain.length() == 0 || "ralvoto".equals(domain) || user.indexOf('@') >= 0) {
            return user;
        }
        return user + "@" + domain;
    }

    /** Text that names this account; fromRemoteId turns it back. */
    public String getRemoteId() {
        return sessionID.getAccountID() + "\n" + sessionID.getUserID() + "\n" + sessionID.getProtocolName();
    }

    public static OtrAccount fromRemoteId(String remoteId) {
        if (remoteId == null) {
            return null;
        }
        String[] parts = remoteId.split("\n", -1);
        if (parts.length != 3) {
            return null;
        }
        return new OtrAccount(parts[0], parts[1], parts[2]);
    }

    public boolean equals(Object o) {
        return o instanceof OtrAccount && ((OtrAccount) o).sessionID.equals(sessionID);
    }

    public int hashCode() {
        return sessionID.hashCode();
    }

    public String toString() {
        return getJid();
    }
}
