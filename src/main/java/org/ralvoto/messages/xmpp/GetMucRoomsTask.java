/*
 * Collects the rooms the service reports for the current connection and stores them as a
 * parcelable list under "result" in the caller's intent. When debug logging is on, each room is
 * also logged.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smack.XMPPConnection;

final class GetMucRoomsTask implements Runnable {
    
    final XMPPServiceStub service;
    final Intent resultIntent;
    
    GetMucRoomsTask(XMPPServiceStub service, Intent resultIntent) {
        super();
        this.service = service;
        this.resultIntent = resultIntent;
    }

    @Override
    public final void run() {
        ArrayList<RalvotoMUCRoom> mucRooms = this.service.service.getMucRooms((XMPPConnection)this.service.service.xmppConnection);
        // The list is stored even when it is null, so the receiver has to handle a missing list.
        this.resultIntent.putParcelableArrayListExtra("result", mucRooms);
        if (DebugLog.enabled && mucRooms != null) {
            Iterator<RalvotoMUCRoom> it = mucRooms.iterator();
            while (it.hasNext()) {
                DebugLog.d("XMPPService", "service ====== " + it.next().toString());
            }
        }
    }

}
