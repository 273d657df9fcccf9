/*
 * Applies a room configuration through the service's setMucConfig and broadcasts type 90 with the
 * room address passed in and the boolean result.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;

final class SetMucConfigTask implements Runnable {
    
    final XMPPServiceStub service;
    final RalvotoMUCRoomInfo roomInfo;
    final String roomJid;
    
    SetMucConfigTask(XMPPServiceStub service, RalvotoMUCRoomInfo roomInfo, String roomJid) {
        super();
        this.service = service;
        this.roomInfo = roomInfo;
        this.roomJid = roomJid;
    }

    @Override
    public final void run() {
        boolean result = this.service.service.setMucConfig(this.roomInfo);
        if (DebugLog.enabled) {
            // The log uses the address inside roomInfo, while the broadcast uses the separately
            // passed roomJid; the two are independent values.
            DebugLog.d("XMPPService", this.roomInfo.getJid() + " set muc config " + result);
        }
        Intent intent = RalvotoXMPPService.createBroadcastIntent(this.service.service.getApplicationContext());
        intent.putExtra("xmpp_type", 90);
        intent.putExtra("xmpp_muc_msg", true);
        intent.putExtra("xmpp_mucroom", this.roomJid);
        intent.putExtra("xmpp_result", result);
        this.service.service.sendBroadcast(intent);
    }

}
