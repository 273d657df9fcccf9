package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Private messages between room occupants.
 */
public final class ChatPrivateUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_private");
    public static final String[] PROJECTION = { "_id", "thread_id", "body", "content_type",
            "message_type", "date", "has_emoji", "type", "read", "seen", "status", "subject", "eid",
            "trans_info" };

    private ChatPrivateUris() {
    }
}
