package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Occupants of chat rooms. PROJECTION order is read by index in account/MessageStore.
 */
public final class ChatOccupantUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_occupant");
    public static final String[] PROJECTION = { "_id", "room_id", "occupant_id", "occupant_name",
            "icon", "me", "age", "mood", "characteristics", "disable", "occupant32", "role",
            "update_date", "charm", "gift_id" };

    private ChatOccupantUris() {
    }
}
