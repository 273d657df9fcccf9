package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * The room threads of EucProvider (threads with ralvoto_type 1); ALL_URI wipes every chat table.
 */
public final class NotificationUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/threads");
    public static final Uri ALL_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/init");

    private NotificationUris() {
    }
}
