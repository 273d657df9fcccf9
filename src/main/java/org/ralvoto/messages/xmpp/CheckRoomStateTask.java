/*
 * Runs the service's checkRoomState and writes the boolean into the caller-supplied intent under
 * "result". No broadcast is sent, so the caller has to read the intent after run completes.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

final class CheckRoomStateTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final Intent intent;
    
    CheckRoomStateTask(XMPPServiceStub service, String roomJid, Intent intent) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.intent = intent;
    }

    @Override
    public final void run() {
        boolean result = this.service.service.checkRoomState(this.roomJid);
        this.intent.putExtra("result", result);
    }

}
