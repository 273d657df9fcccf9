package org.ralvoto.messages.otr;

import java.security.KeyPair;

import net.java.otr4j.OtrEngineHost;
import net.java.otr4j.OtrPolicy;
import net.java.otr4j.OtrPolicyImpl;
import net.java.otr4j.session.FragmenterInstructions;
import net.java.otr4j.session.InstanceTag;
import net.java.otr4j.session.SessionID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.ralvoto.messages.otr.session.OtrAccount;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages.xmpp.XmppUtils;

import android.content.Intent;

/**
 * The OTR engine's host: sends OTR traffic over the service's chat connection, gives the local
 * keys and reports authentication steps to the screens as broadcasts (types 50, 51, 54, 55).
 */
public class OtrCallback implements OtrEngineHost {

    private final RalvotoXMPPService service;
    private final OtrCallbackAdapter adapter;

    public OtrCallback(RalvotoXMPPService service, OtrCallbackAdapter adapter) {
        this.service = service;
        this.adapter = adapter;
    }

    /** Sends one text to the peer (a whole address, or a user name of the chat domain). */
    private void sendMessage(String peer, String text) throws net.java.otr4j.OtrException {
        String jid = peer.indexOf('@') >= 0 ? peer : XmppUtils.buildJid(peer, "xmpp.chat.example");
        Chat chat = service.openChat(jid);
        if (chat == null) {
            throw new net.java.otr4j.OtrException(new IllegalStateException("no chat with " + jid));
        }
        Message message = new Message(jid, Message.Type.chat);
        message.setBody(text);
        try {
            chat.sendMessage(message);
        } catch (Exception e) {
            throw new net.java.otr4j.OtrException(e);
        }
    }

    private static OtrAccount localAccount(SessionID sessionID) {
        return new OtrAccount(sessionID.getAccountID(), "none", "ralvoto");
    }

    private void broadcast(SessionID sessionID, int type, Intent extras) {
        Intent intent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        intent.putExtra("xmpp_type", type);
        intent.putExtra("xmpp_from", new OtrAccount(sessionID).getJid());
        intent.putExtra("otr_userid", sessionID.getUserID());
        if (extras != null) {
            intent.putExtras(extras);
        }
        service.sendBroadcast(intent);
    }

    public void injectMessage(SessionID sessionID, String msg) throws net.java.otr4j.OtrException {
        sendMessage(new OtrAccount(sessionID).getJid(), msg);
    }

    public void unreadableMessageReceived(SessionID sessionID) throws net.java.otr4j.OtrException {
        adapter.log(sessionID.getUserID(), "unreadable message");
    }

    public void unencryptedMessageReceived(SessionID sessionID, String msg) throws net.java.otr4j.OtrException {
        adapter.log(sessionID.getUserID(), "unencrypted message");
    }

    public void showError(SessionID sessionID, String error) throws net.java.otr4j.OtrException {
        adapter.log(sessionID.getUserID(), "error " + error);
    }

    public void smpError(SessionID sessionID, int tlvType, boolean cheated) throws net.java.otr4j.OtrException {
        broadcast(sessionID, 55, null);
    }

    public void smpAborted(SessionID sessionID) throws net.java.otr4j.OtrException {
        broadcast(sessionID, 54, null);
    }

    public void finishedSessionMessage(SessionID sessionID, String msgText) throws net.java.otr4j.OtrException {
        adapter.log(sessionID.getUserID(), "message to a finished session");
    }

    public void requireEncryptedMessage(SessionID sessionID, String msgText) throws net.java.otr4j.OtrException {
        adapter.log(sessionID.getUserID(), "encryption required");
    }

    /** While the licence check fails no OTR version is allowed, so no session starts, whoever begins it. */
    public OtrPolicy getSessionPolicy(SessionID sessionID) {
        return MessageUtils2.isFullVersion(service) ? adapter.getPolicy() : new OtrPolicyImpl(OtrPolicy.NEVER);
    }

    public FragmenterInstructions getFragmenterInstructions(SessionID sessionID) {
        return new FragmenterInstructions(FragmenterInstructions.UNLIMITED, FragmenterInstructions.UNLIMITED);
    }

    public KeyPair getLocalKeyPair(SessionID sessionID) throws net.java.otr4j.OtrException {
        OtrKeyStoreBase store = RalvotoXMPPService.getOtrKeyStore();
        if (store == null) {
            throw new net.java.otr4j.OtrException(new IllegalStateException("no OTR key store"));
        }
        return store.getLocalKeyPair(localAccount(sessionID));
    }

    public byte[] getLocalFingerprintRaw(SessionID sessionID) {
        OtrKeyStoreBase store = RalvotoXMPPService.getOtrKeyStore();
        return store == null ? null : store.getLocalFingerprintRaw(localAccount(sessionID));
    }

    public void askForSecret(SessionID sessionID, InstanceTag receiverTag, String question) {
        Intent extras = new Intent();
        extras.putExtra("otr_question", question);
        extras.putExtra("otr_tagvalue", receiverTag != null ? receiverTag.getValue() : 0);
        broadcast(sessionID, 50, extras);
    }

    public void verify(SessionID sessionID, String fingerprint, boolean approved) {
        Intent extras = new Intent();
        extras.putExtra("otr_verified", true);
        broadcast(sessionID, 51, extras);
    }

    public void unverify(SessionID sessionID, String fingerprint) {
        Intent extras = new Intent();
        extras.putExtra("otr_verified", false);
        broadcast(sessionID, 51, extras);
    }

    public String getReplyForUnreadableMessage(SessionID sessionID) {
        return "This message could not be decrypted.";
    }

    public String getFallbackMessage(SessionID sessionID) {
        return "An encrypted conversation was requested, but this client does not support OTR.";
    }

    public void messageFromAnotherInstanceReceived(SessionID sessionID) {
        adapter.log(sessionID.getUserID(), "message from another instance");
    }

    public void multipleInstancesDetected(SessionID sessionID) {
        adapter.log(sessionID.getUserID(), "multiple instances");
    }
}
