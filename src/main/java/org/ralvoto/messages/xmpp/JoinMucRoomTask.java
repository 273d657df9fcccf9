/*
 * Calls the service's destroyMucRoom on a worker thread and sends the resulting boolean in a room
 * broadcast. It uses the same extras as the other room tasks, so receivers can filter on
 * xmpp_muc_msg and xmpp_mucroom.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

/**
 * Runnable that destroys a room, with the given reason, and broadcasts type 62 with whether the
 * destroy succeeded.
 */
final class JoinMucRoomTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final String password;
    
    JoinMucRoomTask(XMPPServiceStub service, String roomJid, String password) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.password = password;
    }

    @Override
    public final void run() {
        // The stored password value is passed as the second argument to destroyMucRoom.
        boolean result = this.service.service.destroyMucRoom(this.roomJid, this.password);
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        intent.putExtra("xmpp_type", 62);
        intent.putExtra("xmpp_muc_msg", true);
        intent.putExtra("xmpp_mucroom", this.roomJid);
        intent.putExtra("xmpp_result", result);
        this.service.service.sendBroadcast(intent);
    }

}
