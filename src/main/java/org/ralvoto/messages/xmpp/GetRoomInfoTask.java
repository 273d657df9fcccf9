/*
 * Builds a RalvotoMUCRoomInfo for a room from a service discovery info query. When the room's
 * MultiUserChat is held locally, its current subject is added. The result goes into the caller's
 * intent under "result"; each of the three caught failures is logged and leaves that extra unset.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class GetRoomInfoTask implements Runnable {
    
    final XMPPServiceStub service;
    final String roomJid;
    final Intent intent;
    
    GetRoomInfoTask(XMPPServiceStub service, String room, Intent intent) {
        super();
        this.service = service;
        this.roomJid = room;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            // discoverInfo waits for the server's reply, so this task must run off the main
            // thread; a reply that never arrives raises NoResponseException.
            DiscoverInfo serviceDiscover = ServiceDiscoveryManager.getInstanceFor(this.service.service.xmppConnection).discoverInfo(this.roomJid);
            RalvotoMUCRoomInfo roomInfo = new RalvotoMUCRoomInfo(serviceDiscover);
            MultiUserChat muc = RalvotoXMPPService.getMultiUserChat(this.roomJid);
            // The subject is taken only from a locally held room; for a room that is not held, it
            // stays as the RalvotoMUCRoomInfo constructor left it.
            if (muc != null) {
                roomInfo.setSubject(muc.getSubject());
            }
            if (DebugLog.enabled) {
                DebugLog.d("XMPPService", "getRoomInfo " + roomInfo.toString());
            }
            this.intent.putExtra("result", roomInfo);
        } catch (NoResponseException e) {
            DebugLog.e("XMPPService", "getRoomInfo exception : " + e);
        } catch (XMPPErrorException e) {
            DebugLog.e("XMPPService", "getRoomInfo exception : " + e);
        } catch (NotConnectedException e) {
            DebugLog.e("XMPPService", "getRoomInfo exception : " + e);
        }
    }

}
