package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.DebugLog;

/**
 * Runnable that puts the room owner list into the caller's intent under "result".
 */
final class GetMucOwnersTask implements Runnable {
    
    final MucJoinTask service;
    final String roomJid;
    final Intent intent;
    
    GetMucOwnersTask(MucJoinTask service, String roomJid, Intent intent) {
        super();
        this.service = service;
        this.roomJid = roomJid;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            List<String> owners = RalvotoXMPPService.getMucOwners(this.service.service.connection, this.roomJid);
            // A null list or an exception leaves "result" unset.
            if (owners != null) {
                this.intent.putStringArrayListExtra("result", new ArrayList<String>(owners));
            }
        } catch (Exception e) {
            DebugLog.e("XMPPService", "getMUCOwners exception " + e);
        }
    }

}
