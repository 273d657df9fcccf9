package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Latest private message of a chat thread, for notifications.
 */
public final class ThreadMessages {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_private");
    public static final String[] MPROJECTION = ChatPrivateUris.PROJECTION;

    private ThreadMessages() {
    }
}
