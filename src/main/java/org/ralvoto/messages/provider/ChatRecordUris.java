package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Group messages of chat rooms. PROJECTION order is read by index (acc/adapter/MessageColumns).
 */
public final class ChatRecordUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_record");
    public static final String[] PROJECTION = { "_id", "room_id", "contact_id", "content",
            "content_type", "message_type", "send_date", "eid", "has_emoji", "trans_info" };

    private ChatRecordUris() {
    }
}
