package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Conversations (threads) of the local message store. An insert on REFRESH_URI recomputes every
 * thread's count, date and snippet.
 */
public final class ConversationUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/conversations");
    public static final Uri REFRESH_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/refresh");

    private ConversationUris() {
    }
}
