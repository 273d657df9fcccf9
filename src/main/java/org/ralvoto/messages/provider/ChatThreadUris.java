package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Private chat threads inside rooms. PROJECTION order is read by index in account/MessageStore.
 */
public final class ChatThreadUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_thread");
    public static final String[] PROJECTION = { "_id", "room_id", "contact_id", "date",
            "message_count", "display", "unread" };

    private ChatThreadUris() {
    }
}
