/*
 * Builds the room's occupant list from a list of occupant JIDs and posts it to the activity's UI
 * handler as message 113. For each JID it takes the resource and hashes it with the room's euc id.
 * It records that mapping in the database, then reuses a cached RoomOccupant or obtains a new one.
 * The others are sorted by RoomOccupant's natural order.
 */
package org.ralvoto.messages.account;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.XmppUtils;

final class LoadOccupantListTask implements Runnable {

    final String prefix;
    final List occupantIds;
    final AccActivity activity;

    LoadOccupantListTask(AccActivity akc, List list, String s) {
        activity = akc;
        occupantIds = list;
        prefix = s;
    }

    @Override
    public final void run() {
        ArrayList arraylist = new ArrayList();
        RoomOccupant mineOccupant = null;
        for(Iterator iterator = occupantIds.iterator(); iterator.hasNext();) {
            String s = (String)iterator.next();
            String resource = XmppUtils.getResource(s);
            // The cached hash of the resource is the key for both the database update and the
            // contacts cache lookup.
            String s1 = XmppUtils.getCachedHash(activity.eucId, resource);
            activity.eucDBManager.updateOccupantIdByEucId(s1, resource);
            RoomOccupant roomOccupant = activity.contactsCache.findByName(s1);
            if(roomOccupant == null)
                roomOccupant = activity.contactsCache.obtainContact(s1, resource);
            // An occupant that cannot be loaded is skipped, so the posted list holds all the
            // others.
            if(roomOccupant == null)
                continue;
            // The sort name is the index letter computed from the resource's room code parts.
            roomOccupant.setSortName(MessageUtils.getContactIndexLetter(XmppUtils.getRoomCodeParts(resource)));
            // The own occupant is kept aside and put first after sorting
            if(resource != null && resource.startsWith(prefix))
                mineOccupant = roomOccupant;
            else
                arraylist.add(roomOccupant);
        }

        // Collections.sort uses the Comparable order of RoomOccupant, so every element added to
        // the list must be a RoomOccupant.
        Collections.sort(arraylist);
        // If several resources start with the prefix, only the last one is kept as mineOccupant
        // and the earlier ones are left out of the list.
        if(mineOccupant != null)
            arraylist.add(0, mineOccupant);
        // obtainMessage takes a pooled Message already bound to uiHandler, and sendToTarget
        // delivers it there with the list as obj.
        Message message = activity.uiHandler.obtainMessage(113);
        message.obj = arraylist;
        message.sendToTarget();
    }
}
