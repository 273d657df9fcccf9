package org.ralvoto.messages.provider;

import android.net.Uri;

/**
 * Chat rooms (communities). PROJECTION order is read by index in account/MessageStore.
 */
public final class AccContract {
    public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_room");
    public static final String[] PROJECTION = { "_id", "euc_id", "name", "icon", "subject",
            "desc", "notice", "creator", "occupant_count", "visit", "sort", "unread", "auto_join",
            "subscribe", "display", "disable", "type", "show_conversation", "visit_count",
            "publish_contacts", "send_notice", "access_passwd", "update_date", "auto_translate",
            "trans_info", "score" };

    private AccContract() {
    }
}
