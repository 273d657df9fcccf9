/*
 * Receives subject changes for one room and broadcasts each as type 60 with the new subject, the
 * sender and the room address fixed at construction.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

final class SubjectUpdatedListenerImpl implements SubjectUpdatedListener {
    
    final RalvotoXMPPService service;
    /**
     * Used only for the debug log; the broadcast takes its room from roomJid, not from
     * chat.getRoom().
     */
    final MultiUserChat chat;
    final String roomJid;
    
    SubjectUpdatedListenerImpl(RalvotoXMPPService service, MultiUserChat chat, String roomJid) {
        super();
        this.service = service;
        this.chat = chat;
        this.roomJid = roomJid;
    }

    @Override
    public final void subjectUpdated(String subject, String from) {
        if (DebugLog.enabled) {
            DebugLog.d("XMPPService", from + " change " + this.chat.getRoom() + "'s subject to \"" + subject + "\"");
        }
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.getApplicationContext());
        intent.putExtra("xmpp_type", 60);
        intent.putExtra("xmpp_subject", subject);
        intent.putExtra("xmpp_from", from);
        intent.putExtra("xmpp_mucroom", this.roomJid);
        intent.putExtra("xmpp_muc_msg", true);
        this.service.sendBroadcast(intent);
    }

}
