/*
 * Reacts to status changes that affect the local user in one room. Being kicked or banned makes
 * the service drop the room, but only a kick is broadcast to the app, with type 67, actor, reason
 * and room. Role and affiliation changes for the local user are only logged.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;

final class MucUserStatusListener extends DefaultUserStatusListener
{
    final RalvotoXMPPService service;
    
    final String room;

    MucUserStatusListener(RalvotoXMPPService service, String room)
    {
        this.service = service;
        this.room = room;
    }

    @Override
    public final void kicked(String actor, String reason)
    {
        // The room is removed before logging and broadcasting, so receivers of type 67 see a
        // service that no longer holds the room.
        this.service.removeRoom(room);
        
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "user was kicked from " + room + ", reason is " + reason);
        }

        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        // Type 67 is for the local user being kicked, apart from 83, which MucParticipantListener
        // sends when another occupant is kicked.
        broadcastIntent.putExtra("xmpp_type", 67);
        broadcastIntent.putExtra("xmpp_muc_actor", actor);
        broadcastIntent.putExtra("xmpp_muc_reason", reason);
        broadcastIntent.putExtra("xmpp_mucroom", room);
        broadcastIntent.putExtra("xmpp_muc_msg", true);
        
        service.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void voiceGranted()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "voice granted");
        }
    }

    @Override
    public final void voiceRevoked()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "voice revoked");
        }
    }

    @Override
    public final void banned(String actor, String reason)
    {
        // actor and reason only reach the debug log; no broadcast is sent, so the app is not told
        // of a ban through this listener.
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", actor + " user banned " + reason);
        }
        
        // The room is dropped just as on a kick.
        this.service.removeRoom(room);
    }

    @Override
    public final void membershipGranted()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "membership granted");
        }
    }

    @Override
    public final void membershipRevoked()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "membership revoked");
        }
    }

    @Override
    public final void moderatorGranted()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "moderator granted");
        }
    }

    @Override
    public final void moderatorRevoked()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "moderator revoked");
        }
    }

    @Override
    public final void ownershipGranted()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ownership granted");
        }
    }

    @Override
    public final void ownershipRevoked()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "ownership revoked");
        }
    }

    @Override
    public final void adminGranted()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "admin granted");
        }
    }

    @Override
    public final void adminRevoked()
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", "admin revoked");
        }
    }
}
