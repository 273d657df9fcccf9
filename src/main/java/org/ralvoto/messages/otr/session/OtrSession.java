package org.ralvoto.messages.otr.session;

import java.security.PublicKey;
import java.util.List;

import net.java.otr4j.session.InstanceTag;
import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionStatus;

import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.core.OtrMessage;

/**
 * One OTR conversation with a peer, handing on to the otr4j session.
 */
public final class OtrSession {

    private final Session session;
    private final OtrAccount account;

    public OtrSession(Session session, OtrAccount account) {
        this.session = session;
        this.account = account;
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

    /** Asks the peer the question; the answer is the secret both must share (SMP). */
    public void sendMessage(String question, String answer) throws OtrException {
        try {
            session.initSmp(question, answer);
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        }
    }

    public void startSession() throws OtrException {
        try {
            session.startSession();
        } catch (net.java.otr4j.OtrException e) {
            throw new OtrException(e);
        } catch (UnsupportedOperationException e) {
            // the policy allows no OTR version (the licence check failed)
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

    /** Answers the peer's question, in the peer instance that asked it. */
    public void respondAuth(OtrMessage message, String question, String answer) throws OtrException {
        try {
            InstanceTag tag = InstanceTag.ZERO_TAG;
            List instances = session.getInstances();
            for (int i = 0; i < instances.size(); i++) {
                InstanceTag peer = ((Session) instances.get(i)).getReceiverInstanceTag();
                if (peer.getValue() == message.getTagValue()) {
                    tag = peer;
                }
            }
            session.respondSmp(tag, question, answer);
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
