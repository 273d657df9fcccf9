package org.ralvoto.messages;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.acc.model.ContactEntry;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.model.TransferStats;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Stores one incoming private message of a room occupant: dedups offline deliveries by eid,
 * makes sure the occupant and the private conversation exist, inserts the message and marks the
 * conversation unread.
 */
final class PrivateMessageTask implements Runnable {
    final EUCReceiver receiver;
    final boolean isOffline;
    final String eid;
    final String roomName;
    final String occupantId;
    final boolean isSendOut;
    final String body;
    final long timestamp;

    PrivateMessageTask(EUCReceiver receiver, boolean isOffline, String eid, String roomName,
            String occupantId, boolean isSendOut, String body, long timestamp) {
        this.receiver = receiver;
        this.isOffline = isOffline;
        this.eid = eid;
        this.roomName = roomName;
        this.occupantId = occupantId;
        this.isSendOut = isSendOut;
        this.body = body;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        if (isOffline && eid != null && receiver.messageStore.hasThreadMessageWithEid(eid)) {
            return;
        }
        long roomId = receiver.messageStore.getRoomIdByEucId(roomName);
        if (roomId == -1L || occupantId == null) {
            return;
        }

        String occupant32 = XmppUtils.getCachedHash(roomName, occupantId);
        long occupantRowId = -1L;
        RoomOccupant occupant = receiver.messageStore.getOccupantByOccupantId(occupant32);
        if (occupant == null) {
            ContentValues values = new ContentValues();
            values.put("room_id", roomId);
            values.put("occupant_id", occupantId);
            values.put("occupant32", occupant32);
            occupantRowId = parseId(receiver.messageStore.insertOccupant(values));
        } else {
            occupantRowId = occupant.getId();
        }
        if (occupantRowId == -1L) {
            return;
        }
        if (occupant == null || occupant.getOccupantName() == null) {
            // the name its tab shows while the member has no profile: the room nickname
            ContentValues named = new ContentValues();
            named.put("occupant_name", occupantId);
            receiver.messageStore.updateOccupantById(occupantRowId, named);
        }

        long conversationId = receiver.messageStore.getConversationIdByRoomContact(roomId, occupantRowId);
        boolean isNew = conversationId == -1L;
        if (isNew) {
            // room_id, contact_id, date, message_count, unread, display
            TransferStats conversation = new TransferStats();
            conversation.setBytesTotal(roomId);
            conversation.setStartTime(occupantRowId);
            conversation.setEndTime(timestamp);
            conversation.setLastUpdate(0L);
            conversation.setState(1);
            conversation.setErrorCode(0);
            conversationId = parseId(receiver.messageStore.insertConversation(conversation));
            if (conversationId == -1L) {
                return;
            }
        }

        ContactEntry entry = new ContactEntry();
        entry.setId(conversationId);
        entry.setType(AttachmentCodec.isEncodedAttachment(body) ? 1 : 0);
        // Messages sent from this account elsewhere are stored as sent (1), others as received (0).
        entry.setCount(isSendOut ? 1 : 0);
        entry.setTime(timestamp);
        entry.setSummary(eid);
        EmojiManager emojiManager = EmojiManager.getInstance();
        entry.setPinned(emojiManager != null && emojiManager.containsEmoji(body));
        entry.setAvatarUrl(body);
        receiver.messageStore.insertThreadMessage(entry, true);

        if (!isSendOut) {
            receiver.messageStore.setConversationUnread(Long.valueOf(occupantRowId), 1);
            receiver.messageStore.setChatRoomUnread(true, roomId);
        }
        // the open room adds a new conversation as a tab (count 0) or marks it unread
        Intent count = new Intent("org.ralvoto.user.COUNT_MESSAGE").setPackage(receiver.app.getPackageName());
        count.putExtra("new_message_chat", 0).putExtra("thread_id", conversationId).putExtra("message_count", isNew ? 0 : 1);
        receiver.app.sendBroadcast(count);
        if (DebugLog.enabled) DebugLog.log("MmsApp", "private message stored in conversation " + conversationId);
    }

    private static long parseId(Uri uri) {
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (Exception e) {
            return -1L;
        }
    }
}
