/*
 * Sends a private room message through the service, passing null as the fourth argument. It then
 * broadcasts the same type 20 send result as group messages, with xmpp_muc_privmsg set so
 * receivers can tell the two apart.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

final class SendMucPrivateMessageTask implements Runnable {
    
    final XMPPServiceStub service;
    final String p$team;
    final String p$msg;
    final String p$tok;
    final int p$dbId;
    
    SendMucPrivateMessageTask(XMPPServiceStub service, String team, String msg, String tok, int dbId) {
        super();
        this.service = service;
        this.p$team = team;
        this.p$msg = msg;
        this.p$tok = tok;
        this.p$dbId = dbId;
    }

    @Override
    public final void run() {
        String messageId = this.service.service.sendMucPrivateMessage(this.p$team, this.p$msg, this.p$tok, null);
        Intent callback = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        callback.putExtra("xmpp_type", 20);
        callback.putExtra("xmpp_send_status", true);
        // A null id leaves xmpp_eid absent while xmpp_send_status stays true, so the missing id is
        // the only sign that no id came back.
        if (messageId != null) {
            callback.putExtra("xmpp_eid", messageId);
        }
        callback.putExtra("xmpp_dbid", this.p$dbId);
        callback.putExtra("xmpp_muc_privmsg", true);
        this.service.service.sendBroadcast(callback);
    }
}
