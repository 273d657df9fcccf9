/*
 * Fetches the logged-in user's vCard XML and broadcasts it with the action
 * xmpp_vcard_receiver_broadcast, together with an address built from the user's name and a fixed
 * domain. Nothing is sent when the connection is down, when the address cannot be built, or when
 * no vCard XML is available.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

final class FetchVCardTask implements Runnable {
    
    final XMPPServiceStub service;
    
    FetchVCardTask(XMPPServiceStub service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        if (this.service.service.isConnected()) {
            String userName = XmppUtils.parseName(this.service.service.xmppConnection.getUser());
            String eid = XmppUtils.buildJid(userName, "xmpp.chatservice.example");
            // If buildJid returns null, no vCard is fetched and nothing is broadcast.
            if (eid != null) {
                String vCardXml = this.service.service.getVCardXml();
                Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
                intent.putExtra("xmpp_type", 23);
                if (vCardXml != null) {
                    intent = new Intent("xmpp_vcard_receiver_broadcast");
                    intent.putExtra("xmpp_result_string", vCardXml);
                    intent.putExtra("xmpp_eid", eid);
                    this.service.service.sendBroadcast(intent);
                }
            }
        }
    }

}
