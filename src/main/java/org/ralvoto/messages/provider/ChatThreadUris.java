package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Private chat threads inside rooms.
 */
public final class ChatThreadUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_thread");
    public static final String[] PROJECTION = { "_id", "room_id", "contact_id", "occupant_id",
            "date", "unread", "read", "snippet", "message_count", "has_emoji" };

    private ChatThreadUris() {
    }
}
