/*
 * Listens for invitees declining an invitation to one room and broadcasts each refusal as type 85.
 * The broadcast carries the invitee as xmpp_from, the stated reason and the room address fixed at
 * construction.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;

final class InvitationDeclinedListener implements InvitationRejectionListener {
    
    final RalvotoXMPPService service;
    /**
     * Stored because the callback supplies only the invitee and the reason, not the room they
     * concern.
     */
    final String roomJid;
    
    InvitationDeclinedListener(RalvotoXMPPService service, String roomJid) {
        super();
        this.service = service;
        this.roomJid = roomJid;
    }

    @Override
    public final void invitationDeclined(String invitee, String reason) {
        if (DebugLog.enabled) {
            DebugLog.d("XMPPService", invitee + " invitationDeclined " + reason);
        }
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.getApplicationContext());
        intent.putExtra("xmpp_type", 85);
        intent.putExtra("xmpp_from", invitee);
        intent.putExtra("xmpp_muc_reason", reason);
        intent.putExtra("xmpp_mucroom", this.roomJid);
        intent.putExtra("xmpp_muc_msg", true);
        this.service.sendBroadcast(intent);
    }

}
