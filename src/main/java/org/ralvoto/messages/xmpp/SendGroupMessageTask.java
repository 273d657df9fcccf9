/*
 * Sends one group message to a list of addresses through the service and broadcasts type 20 with
 * the returned message id and the database row id, so the receiver can link the message to its
 * stored row.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.List;

final class SendGroupMessageTask implements Runnable {
    
    final XMPPServiceStub service;
    final List jids;
    final String roomJid;
    final String nick;
    final int dbId;
    
    SendGroupMessageTask(XMPPServiceStub service, List jids, String roomJid, String nick, int dbId) {
        super();
        this.service = service;
        this.jids = jids;
        this.roomJid = roomJid;
        this.nick = nick;
        this.dbId = dbId;
    }

    @Override
    public final void run() {
        String messageId = this.service.service.sendGroupMessage(this.jids, this.roomJid, this.nick);
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        intent.putExtra("xmpp_type", 20);
        // xmpp_send_status is always true here; a null message id shows only as a missing
        // xmpp_eid, since that extra is attached only when the id is non-null.
        intent.putExtra("xmpp_send_status", true);
        if (messageId != null) {
            intent.putExtra("xmpp_eid", messageId);
        }
        intent.putExtra("xmpp_dbid", this.dbId);
        this.service.service.sendBroadcast(intent);
    }

}
