package org.ralvoto.messages.euc;

import org.ralvoto.messages.provider.ChatRecordUris;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The stored room messages: how many there are, and clearing a room.
 */
public class EucRecordStore {

    private static final Uri ROOM_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_room");

    private final ContentResolver resolver;

    public EucRecordStore(Context context) {
        this.resolver = context.getContentResolver();
    }

    public int getCount() {
        Cursor c = resolver.query(ChatRecordUris.CONTENT_URI, new String[] { "_id" }, null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Deletes the messages of the room with this euc id. */
    public int clearRecords(String eucId) {
        Cursor c = resolver.query(ROOM_URI, new String[] { "_id" }, "euc_id = ?", new String[] { eucId }, null);
        if (c == null) {
            return 0;
        }
        int count = 0;
        try {
            while (c.moveToNext()) {
                count += resolver.delete(ChatRecordUris.CONTENT_URI, "room_id = ?",
                        new String[] { String.valueOf(c.getLong(0)) });
            }
        } finally {
            c.close();
        }
        return count;
    }
}
