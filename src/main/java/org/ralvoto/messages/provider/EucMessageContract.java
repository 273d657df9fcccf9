package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Group messages as paged by EucMessageActivity (query parameter index).
 */
public final class EucMessageContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_record");
    public static final String[] PROJECTION = { "_id", "room_id", "contact_id", "content",
            "content_type", "message_type", "send_date", "has_emoji", "type", "read", "seen",
            "status", "subject", "eid", "trans_info", "score", "update_date" };

    private EucMessageContract() {
    }
}
