package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Private messages between room occupants. PROJECTION order is read by index
 * (acc/adapter/PrivateMessageColumns).
 */
public final class ChatPrivateUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_private");
    public static final String[] PROJECTION = { "_id", "thread_id", "subject", "body",
            "content_type", "message_type", "seen", "date", "has_emoji", "eid", "trans_info" };

    private ChatPrivateUris() {
    }
}
