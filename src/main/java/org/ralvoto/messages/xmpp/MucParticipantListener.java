/*
 * Keeps one room's occupant list in step with other participants' presence and broadcasts each
 * change to the app. Joins, leaves, kicks, bans and nickname changes update the shared occupants
 * list and send a broadcast with a distinct type. Role and affiliation changes are only logged.
 * The list stores a key made from the participant's JID by XmppUtils.getResource and then
 * XmppUtils.truncateTo32, while broadcasts carry the full participant string.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;

import java.util.ArrayList;

import org.ralvoto.messages.util.DebugLog;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;

final class MucParticipantListener extends DefaultParticipantStatusListener
{
    final RalvotoXMPPService service;
    
    /**
     * Occupant keys for this room, as derived from participant JIDs; the same list object is
     * passed in by the creator and changed in place here, so others holding it see these updates.
     */
    final ArrayList occupants;
    
    final String room;

    MucParticipantListener(RalvotoXMPPService service, ArrayList occupants, String room)
    {
        this.service = service;
        this.occupants = occupants;
        this.room = room;
    }

    @Override
    public final void joined(String participant)
    {
        // Every handler below derives the same key in the same way, so a join and a later leave
        // for one participant match the same list entry.
        String nickName = XmppUtils.truncateTo32(XmppUtils.getResource(participant));
        
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " joined");
        }

        // A participant already in the list causes an early return, so a repeated join event sends
        // no second type 81 broadcast.
        if (!occupants.contains(nickName)) {
            occupants.add(nickName);
        } else {
            return;
        }

        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 81);
        broadcastIntent.putExtra("xmpp_muc_participant", participant);
        broadcastIntent.putExtra("xmpp_mucroom", room);
        broadcastIntent.putExtra("xmpp_muc_msg", true);
        
        service.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void left(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " left");
        }
        
        String nickName = XmppUtils.truncateTo32(XmppUtils.getResource(participant));
        // Removing a key that is not in the list does nothing, but the type 82 broadcast is still
        // sent.
        occupants.remove(nickName);

        // Each membership broadcast sets xmpp_muc_msg to true and names the room, so receivers can
        // tell room events apart from one-to-one traffic.
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 82);
        broadcastIntent.putExtra("xmpp_muc_participant", participant);
        broadcastIntent.putExtra("xmpp_mucroom", room);
        broadcastIntent.putExtra("xmpp_muc_msg", true);
        
        service.sendBroadcast(broadcastIntent);

    }

    @Override
    public final void kicked(String participant, String actor, String reason)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " -- " + actor + " was kicked");
        }
        
        String nickName = XmppUtils.truncateTo32(XmppUtils.getResource(participant));
        // A kicked participant is removed from the list like one who left; the broadcast differs
        // by using type 83 and carrying the actor and reason.
        occupants.remove(nickName);
        
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 83);
        broadcastIntent.putExtra("xmpp_muc_participant", participant);
        broadcastIntent.putExtra("xmpp_mucroom", room);
        // actor and reason are passed through as Smack reports them and may be null.
        broadcastIntent.putExtra("xmpp_muc_actor", actor);
        broadcastIntent.putExtra("xmpp_muc_reason", reason);
        broadcastIntent.putExtra("xmpp_muc_msg", true);
        
        service.sendBroadcast(broadcastIntent);
    }

    /**
     * The role and affiliation handlers from here down only log; they leave the occupant list
     * alone and send no broadcast.
     */
    @Override
    public final void voiceGranted(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " voice granted");
        }
    }

    @Override
    public final void voiceRevoked(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " voice revoked");
        }
    }

    @Override
    public final void banned(String participant, String actor, String reason)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " banned " + actor + " -- " + reason);
        }

        String nickName = XmppUtils.truncateTo32(XmppUtils.getResource(participant));
        // A ban is handled like a kick, removing the key and sending actor and reason, but with
        // type 84.
        occupants.remove(nickName);
        
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        broadcastIntent.putExtra("xmpp_type", 84);
        broadcastIntent.putExtra("xmpp_muc_participant", participant);
        broadcastIntent.putExtra("xmpp_mucroom", room);
        broadcastIntent.putExtra("xmpp_muc_actor", actor);
        broadcastIntent.putExtra("xmpp_muc_reason", reason);
        broadcastIntent.putExtra("xmpp_muc_msg", true);
        
        service.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void membershipGranted(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " membershipGranted");
        }
    }

    @Override
    public final void membershipRevoked(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " membershipRevoked");
        }
    }

    @Override
    public final void moderatorGranted(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " moderatorGranted");
        }
    }

    @Override
    public final void moderatorRevoked(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " moderatorRevoked");
        }
    }

    @Override
    public final void ownershipGranted(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " ownershipGranted");
        }
    }

    @Override
    public final void ownershipRevoked(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " ownershipRevoked");
        }
    }

    @Override
    public final void adminGranted(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " adminGranted");
        }
    }

    @Override
    public final void adminRevoked(String participant)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " adminRevoked");
        }
    }

    @Override
    public final void nicknameChanged(String participant, String newNickname)
    {
        if(DebugLog.enabled) {
            DebugLog.debug("XMPPService", participant + " nicknameChanged " + newNickname);
        }
        
        // The old nickname is taken off; the new one is added by the join that follows.
        occupants.remove(XmppUtils.truncateTo32(XmppUtils.getResource(participant)));
        
        Intent broadcastIntent = RalvotoXMPPService.createBroadcastIntent(service.getApplicationContext());
        // Type 80 carries both the participant string, which holds the old nickname, and the new
        // nickname, so receivers can rename rather than treat the change as a leave and a join.
        broadcastIntent.putExtra("xmpp_type", 80);
        broadcastIntent.putExtra("xmpp_muc_participant", participant);
        broadcastIntent.putExtra("xmpp_muc_nickname", newNickname);
        broadcastIntent.putExtra("xmpp_mucroom", room);
        broadcastIntent.putExtra("xmpp_muc_msg", true);
        
        service.sendBroadcast(broadcastIntent);
    }
}
