package org.ralvoto.messages.account;

import android.content.ContentValues;
import android.os.Message;

import org.ralvoto.messages.acc.model.ChatItemHolder;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Refreshes an occupant's stored profile when it is stale, then renames the matching private-chat
 * tab.
 */
final class ParticipantUpdateTask implements Runnable {

    final AccActivity activity;
    final String occupantId;
    final String occupantJid;

    ParticipantUpdateTask(AccActivity las, String s, String s1) {
        activity = las;
        occupantId = s;
        occupantJid = s1;
    }

    @Override
    public final void run() {
        
        long l = System.currentTimeMillis();
        RoomOccupant loadOccupant = MessageStore.getInstance(activity.context).getOccupantByOccupantId(occupantId);

        // Reload the stored occupant once it is at least five minutes old
        if(loadOccupant != null && l - loadOccupant.getDateStamp() >= 0x493e0L) {
            RoomOccupant occupant = MessageStore.getInstance(activity.context).loadOccupantFromXmpp(activity.context, occupantId);
            if(occupant != null) {
                occupant.setStatus(occupantId);
                ContentValues contentValues = new ContentValues();
                contentValues.put("occupant32", occupantId);
                contentValues.put("occupant_name", occupant.getOccupantName());
                contentValues.put("update_date", Long.valueOf(l));
                contentValues.put("age", Integer.valueOf(occupant.getAge()));
                contentValues.put("mood", occupant.getMood());
                contentValues.put("characteristics", occupant.getCharacteristics());
                contentValues.put("charm", Integer.valueOf(occupant.getPriority()));
                contentValues.put("gift_id", Integer.valueOf(occupant.getRank()));
                // The row is updated by its database id and stamped with the current time, so the
                // next refresh waits another five minutes.
                MessageStore.getInstance(activity.context).updateOccupantById(loadOccupant.getId(), contentValues);
            }
        }

        // Dropped from the cache so the next read loads the updated data.
        activity.contactsCache.remove(occupantId);
        int i = 2;

        // Starts at index 2 because pages 0 and 1 are not private chats.
        while(i < activity.pages.size()) {
            String name = XmppUtils.truncateTo32(((ChatItemHolder)activity.pages.get(i)).getName());
            String s1 = XmppUtils.truncateTo32(occupantJid);
            // A null truncated JID cannot match any tab, so each tab is skipped.
            if(s1 == null) {
                i++;
                continue;
            }
            // Names are compared on their first 32 characters; only the first match is updated.
            if(s1.equals(name)) {
                ((ChatItemHolder)activity.pages.get(i)).setName(occupantJid);
                AccActivity.loadAvatarAt(activity, i);
                break;
            }
            i++;
        }
        // Message 107 is always posted, even when no tab matched.
        Message message = new Message();
        message.what = 107;
        activity.uiHandler.sendMessage(message);

    }
}
