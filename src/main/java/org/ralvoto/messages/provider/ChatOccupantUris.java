package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Occupants of chat rooms; column 3 of PROJECTION is the name.
 */
public final class ChatOccupantUris {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_occupant");
    public static final String[] PROJECTION = { "_id", "room_id", "occupant_id", "name",
            "occupant32", "eid", "icon", "type", "score", "sort", "contact_id", "display",
            "update_date" };

    private ChatOccupantUris() {
    }
}
