/*
 * Looks up a room's owners over the current connection and stores them as a string list under
 * "result" in the caller's intent. A null list or any exception leaves "result" unset, and
 * exceptions are only logged.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.DebugLog;

final class GetMucOwnersTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final Intent intent;
    
    GetMucOwnersTask(XMPPServiceStub service, String roomJid, Intent intent) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            List<String> owners = RalvotoXMPPService.getRoomOwners(this.service.service.xmppConnection, this.roomJid);
            if (owners != null) {
                // The copy into an ArrayList is needed because putStringArrayListExtra accepts
                // only an ArrayList, not any List.
                this.intent.putStringArrayListExtra("result", new ArrayList<String>(owners));
            }
        } catch (Exception e) {
            DebugLog.e("XMPPService", "getMUCOwners exception " + e);
        }
    }

}
