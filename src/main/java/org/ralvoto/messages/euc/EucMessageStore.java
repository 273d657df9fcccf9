package org.ralvoto.messages.euc;

import org.ralvoto.messages.provider.ChatOccupantUris;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.OccupantInfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Room messages and occupants in the euc provider: rooms are found by their euc id, occupants by
 * their occupant id within the room. A file or image is bound to its record in emessage_expanded.
 */
class EucMessageStore {

    private static final Uri ROOM_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_room");

    private final ContentResolver resolver;

    EucMessageStore(Context context) {
        this.resolver = context.getContentResolver();
    }

    /** The _id of the room with this euc id, or -1. */
    long queryRoomId(String eucId) {
        Cursor c = resolver.query(ROOM_URI, new String[] { "_id" }, "euc_id = ?", new String[] { eucId }, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The _id of the occupant in the room, or -1. */
    private long queryOccupantRowId(long roomId, String occupantId) {
        Cursor c = resolver.query(ChatOccupantUris.CONTENT_URI, new String[] { "_id" },
                "room_id = ? AND occupant_id = ?", new String[] { String.valueOf(roomId), occupantId }, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    Uri insert(EucMessage message) {
        long roomId = queryRoomId(message.getEucId());
        ContentValues values = new ContentValues();
        values.put("room_id", roomId);
        values.put("occupant_id", queryOccupantRowId(roomId, message.getOccupantId()));
        values.put("content", message.getBody());
        values.put("content_type", message.getContentType());
        values.put("send_date", message.getDate());
        values.put("has_emoji", message.hasEmoji() ? 1 : 0);
        values.put("type", 2);
        values.put("read", 1);
        values.put("seen", 1);
        values.put("status", message.getStatus());
        values.put("update_date", System.currentTimeMillis());
        return resolver.insert(ChatRecordUris.CONTENT_URI, values);
    }

    /** Binds the file to the record (emessage_expanded, bind_type 1), replacing an earlier one. */
    private void updatePath(int id, String path) {
        java.io.File file = new java.io.File(path);
        resolver.delete(ExpandedMessageUris.CONTENT_URI, "euc_record_id = ? AND bind_type = 1",
                new String[] { String.valueOf(id) });
        ContentValues values = new ContentValues();
        values.put("euc_record_id", id);
        values.put("bind_type", 1);
        values.put("fp", path);
        values.put("file_name", file.getName());
        values.put("size", file.length());
        values.put("ct", MessageUtils.getMimeType(path));
        resolver.insert(ExpandedMessageUris.CONTENT_URI, values);
    }

    void updateFilePath(int id, String path) {
        updatePath(id, path);
    }

    void updateImagePath(int id, String path) {
        updatePath(id, path);
    }

    OccupantInfo queryOccupant(String eucId, String occupantId) {
        long roomId = queryRoomId(eucId);
        Cursor c = resolver.query(ChatOccupantUris.CONTENT_URI, new String[] { "occupant_name", "icon" },
                "room_id = ? AND occupant_id = ?", new String[] { String.valueOf(roomId), occupantId }, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new OccupantInfo(c.getString(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }
}
