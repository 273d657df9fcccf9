package org.ralvoto.messages.xmpp;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Runnable that sends one groupchat message to a joined room and always reports the outcome
 * through onMucMessageSent, tagged with the local database id.
 */
final class SendMucMessageTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final String body;
    final int dbId;
    
    SendMucMessageTask(XMPPServiceStub service, String roomJid, String body, int dbId) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.body = body;
        this.dbId = dbId;
    }

    @Override
    public final void run() {
        boolean sent;
        String messageId;
        MultiUserChat muc;
        sent = false;
        messageId = null;
        muc = RalvotoXMPPService.getMultiUserChat(this.roomJid);
        if (DebugLog.enabled) {
          DebugLog.d("XMPPService", "send muc message " + this.body + " --- " + muc);
        }
        // When the room is not joined, the callback still fires, with a null message id and sent
        // false.
        if (muc != null) {
            Message message = new Message(this.roomJid, Message.Type.groupchat);
            message.setBody(this.body);
            // The packet id is handed on before sending, so the row carries it before the room's
            // echo of the message (deduplicated by that id) comes back; a failed send is reported
            // again.
            messageId = message.getPacketID();
            this.service.service.onMucMessageSent(this.dbId, this.roomJid, messageId, true);
            try {
                muc.sendMessage(message);
            } catch (Exception e) {
                this.service.service.onMucMessageSent(this.dbId, this.roomJid, messageId, sent);
            }
        } else {
            this.service.service.onMucMessageSent(this.dbId, this.roomJid, messageId, sent);
        }
    }

}
