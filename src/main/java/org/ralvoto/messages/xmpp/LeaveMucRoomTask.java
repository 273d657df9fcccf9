/*
 * Leaves a joined room and broadcasts type 64 with the room, the nickname used there and whether
 * the leave succeeded. Whatever the outcome, the service's occupant count for the room is lowered
 * by one and the room is dropped from the held rooms before the broadcast goes out.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class LeaveMucRoomTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final MultiUserChat muc;
    
    LeaveMucRoomTask(XMPPServiceStub service, String roomJid, MultiUserChat muc) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.muc = muc;
    }

    @Override
    public final void run() {
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        intent.putExtra("xmpp_type", 64);
        intent.putExtra("xmpp_muc_msg", true);
        intent.putExtra("xmpp_mucroom", this.roomJid);
        // The nickname, occupant count and room name are read before leave() is called, so they
        // describe the room as it was while joined.
        intent.putExtra("xmpp_muc_nickname", this.muc.getNickname());
        int occupantsCount = this.muc.getOccupantsCount();
        String room = XmppUtils.parseName(this.muc.getRoom());
        try {
            this.muc.leave();
            intent.putExtra("xmpp_result", true);
        } catch (Exception e1) {
            DebugLog.e("XMPPService", "leave muc" + this.roomJid + " exception: " + e1);
            RalvotoXMPPService.leaveSilent(this.muc);
            intent.putExtra("xmpp_result", false);
        } finally {
            // The local user is no longer counted among the occupants.
            service.service.updateOccupantsCount(room, occupantsCount > 0 ? occupantsCount - 1 : 0);
            service.service.removeMultiUserChat(this.roomJid);
        }
        this.service.service.sendBroadcast(intent);
    }

}
