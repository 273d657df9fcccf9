package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Latest group message of a room, for notifications.
 */
public final class RoomMessages {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_record");
    public static final String[] PROJECTION = ChatRecordUris.PROJECTION;

    private RoomMessages() {
    }
}
