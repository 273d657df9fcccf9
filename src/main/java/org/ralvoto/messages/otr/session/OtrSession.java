package org.ralvoto.messages.otr.session;

import java.security.PublicKey;

import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionStatus;

import org.ralvoto.messages.otr.OtrCallback;
import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.core.OtrMessage;

/**
 * One OTR conversation with a peer, handing on to the otr4j session.
 */
public final class OtrSession {

    private final Session session;
    private final OtrAccount account;
    private final OtrCallback callback;

    public OtrSession(Session session, OtrAccount account, OtrCallback callback) {
        this.session = session;
        this.account = account;
        this.callback = callback;
    }

    public OtrAccount getAccount() {
        return account;
    }

    public OtrSessionStatus getStatus() {
        SessionStatus status = session.getSessionStatus();
        if (status == SessionStatus.ENCRYPTED) {
            return OtrSessionStatus.ENCRYPTED;
        }
        if (status == SessionStatus.FINISHED) {
            return OtrSessionStatus.FINISHED;
        }
        return OtrSessionStatus.PLAINTEXT;
    }

    public PublicKey getPublicKey() {
        return session.getRemotePublicKey();
    }

    public String getRemoteId() {
        return account.getRemoteId();
    }

    /** The plain text of an incoming message; null for OTR traffic that carries none. */
    public String transformReceiving(String text) throws OtrException {
        try {
            return session.transformReceiving(text);
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    /** The text to send in place of the plain text. */
    public String transformSending(String text) throws OtrException {
        try {
            String[] parts = session.transformSending(text);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                sb.append(parts[i]);
            }
            return sb.toString();
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    /** Encrypts the text and sends each part to the peer. */
    public void sendMessage(String text, String messageId) throws OtrException {
        try {
            String[] parts = session.transformSending(text);
            for (int i = 0; i < parts.length; i++) {
                callback.sendMessage(account.getJid(), parts[i], messageId);
            }
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    public void startSession() throws OtrException {
        try {
            session.startSession();
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    public void endSession() throws OtrException {
        try {
            session.endSession();
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    /** Asks the peer a question (or answers the peer's) to prove both share the secret. */
    public void respondAuth(OtrMessage message, String question, String answer) throws OtrException {
        try {
            if (message.isAnswer()) {
                session.respondSmp(question, answer);
            } else {
                session.initSmp(question, answer);
            }
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    public void abortAuth() throws OtrException {
        try {
            session.abortSmp();
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }
}
